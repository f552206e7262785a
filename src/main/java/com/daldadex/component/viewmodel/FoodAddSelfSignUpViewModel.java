/*
 * Holds a name and a flag marking whether the entry is a dish item, with plain accessors.
 */
package com.daldadex.component.viewmodel;

public class FoodAddSelfSignUpViewModel {
	private String name;
	private boolean isDishItem;

	public String getName() {
		return name;
	}

	public boolean isDishItem() {
		return isDishItem;
	}

	public void setDishItem(boolean dishItem) {
		isDishItem = dishItem;
	}

	public void setName(String name) {
		this.name = name;
	}
}
