/*
 * Holds an editable checklist and converts it into a CheckListsItem request. The ViewItem list in
 * commonViewModels is the source for that request. getRequestModel reads type, keeps only the
 * entries whose view type matches, and casts each to the custom or simple edit model to get its
 * request item. The two typed lists are only set and printed by toString, and both mandatory
 * checks return true.
 */
package com.daldadex.component.viewmodel;

import types.ViewType;

import com.daldadex.repository.requestmodels.CheckListsItem;
import com.daldadex.repository.requestmodels.CustomDataItem;
import com.daldadex.repository.requestmodels.SimpleDataItem;

import app.survey.ViewItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditCheckListViewModel implements Serializable {

	private String id;
	private String name;
	private String type; // simple/custom
	/**
	 * Public and also reachable through its accessors. getRequestModel iterates it, so it must be
	 * set to a non-null list before that call.
	 */
	public List<ViewItem> commonViewModels;
	private List<EditCustomDataViewModel> customDataViewModels;
	private List<EditSimpleDataViewModel> simpleDataViewModels;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEditCustomDataViewModels(List<EditCustomDataViewModel> editCustomDataViewModels) {
		this.customDataViewModels = editCustomDataViewModels;
	}

	public void setEditSimpleDataViewModels(List<EditSimpleDataViewModel> editSimpleDataViewModels) {
		this.simpleDataViewModels = editSimpleDataViewModels;
	}

	@Override
	public String toString() {
		return "CheckListViewModel{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", type='" + type + '\'' +
				", customDataViewModels=" + customDataViewModels +
				", simpleDataViewModels=" + simpleDataViewModels +
				'}';
	}

	/**
	 * Only name and type are copied, not id. A null type throws NullPointerException at the
	 * comparison.
	 */
	public CheckListsItem getRequestModel() {
		CheckListsItem checkListsItem = new CheckListsItem();
		checkListsItem.setName(getName());
		checkListsItem.setType(getType());
		// Matching ignores case, so "Custom" counts; any other value takes the simple branch. The
		// list for the other kind is set empty rather than left null.
		if (getType().equalsIgnoreCase("custom")){
			checkListsItem.setSimpleDataItems(new ArrayList<>());
			List<CustomDataItem> customDataItems = new ArrayList<>();
			for (ViewItem viewModel: getCommonViewModels()){
				// Entries of view type CUSTOM must be EditCustomDataViewModel instances, or the
				// cast throws; the SIMPLE branch below relies on the same rule for
				// EditSimpleDataViewModel.
				if (viewModel.getViewType() == ViewType.CUSTOM){
					customDataItems.add(((EditCustomDataViewModel) viewModel).getRequestModel());
				}
			}
			checkListsItem.setCustomData(customDataItems);
		} else {
			checkListsItem.setCustomData(new ArrayList<>());
			List<SimpleDataItem> simpleDataItems = new ArrayList<>();
			for (ViewItem viewModel: getCommonViewModels()){
				if (viewModel.getViewType() == ViewType.SIMPLE){
					simpleDataItems.add(((EditSimpleDataViewModel) viewModel).getRequestModel());
				}
			}
			checkListsItem.setSimpleDataItems(simpleDataItems);
		}
		return checkListsItem;
	}

	public void setCommonViewModels(List<ViewItem> commonViewModels) {
		this.commonViewModels = commonViewModels;
	}

	public List<ViewItem> getCommonViewModels() {
		return commonViewModels;
	}

	/**
	 * Returns true unconditionally, so a section's check never fails because of this checklist;
	 * the comments check below does the same.
	 */
	public boolean areMandatoryFieldsPresent(){
		return true;
	}

	public boolean areMandatoryCommentsPresent(){
		return true;
	}
}
