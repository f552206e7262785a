package com.daldadex.component.viewmodel;

/**
 * A heading row (one day) in the admin lists of logs.
 */
public class HeaderViewModel implements AbstractAdminViewModel {
    private String heading;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    @Override
    public int getType() {
        return AbstractAdminViewModelKt.LIST_HEADING_TYPE;
    }
}
