/*
 * Groups the checklists of one tab and turns them into a SectionsItem for saving a template.
 * getTemplateSaveRequestModel copies the tab name and id, then asks each checklist for its request
 * in list order. The two mandatory checks pass only when every checklist passes.
 */
package com.daldadex.component.viewmodel;

import com.daldadex.repository.requestmodels.CheckListsItem;
import com.daldadex.repository.requestmodels.SectionsItem;

import java.util.ArrayList;
import java.util.List;

public class EditSectionViewModel {
	private List<EditCheckListViewModel> checkListViewModels;
	private String tabName;
	private String id;

	public List<EditCheckListViewModel> getEditCheckListViewModels() {
		return checkListViewModels;
	}

	public String getId() {
		return id;
	}

	public String getTabName() {
		return tabName;
	}

	public void setEditCheckListViewModels(List<EditCheckListViewModel> checkListViewModels) {
		this.checkListViewModels = checkListViewModels;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	/**
	 * The checklist list must be set before this call. A null list throws when the loop starts,
	 * while an empty one yields a section with no checklists.
	 */
	public SectionsItem getTemplateSaveRequestModel() {
		SectionsItem sectionsItem = new SectionsItem();
		sectionsItem.setName(getTabName());
		sectionsItem.set_id(getId());
		List<CheckListsItem> checkListsItems = new ArrayList<>();
		for (EditCheckListViewModel editCheckListViewModel : getEditCheckListViewModels()) {
			checkListsItems.add(editCheckListViewModel.getRequestModel());
		}
		sectionsItem.setCheckLists(checkListsItems);
		return sectionsItem;
	}

	public boolean areMandatoryFieldsPresent(){
		// Stops at the first checklist that fails, and an empty list returns true. The comments
		// check below works the same way.
		for (EditCheckListViewModel checkListViewModel : getEditCheckListViewModels()) {
			if (!checkListViewModel.areMandatoryFieldsPresent()){
				return false;
			}
		}
		return true;
	}

	public boolean areMandatoryCommentsPresent(){
		for (EditCheckListViewModel checkListViewModel : getEditCheckListViewModels()) {
			if (!checkListViewModel.areMandatoryCommentsPresent()) {
				return false;
			}
		}
		return true;
	}
}
