/*
 * Gives each contacts list item a section title based on its index. The mapping depends on whether
 * LocalDb holds a store id other than -1: in that case the list starts with a store number
 * section, and every later title moves one index down.
 */
package com.ixvito.mobile.android.adapter;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.model.ListItems;

/**
 * ContactsSectionizer Implementation of the Sectionizer class that is used to display the Sections in the contacts page.
 */
public class ContactsSectionizer implements Sectionizer<ListItems> {

    private ListItems currentMenu;

    /**
     * Constructor will take the currentMenu ListItems object.
     */
    public ContactsSectionizer(ListItems currentMenu) {
        this.currentMenu = currentMenu;
    }

    @Override
    public String getSectionTitleForItem(ListItems listItem) {
        // Returned for any index without a case, such as 5, or 4 when no store is set.
        String sectionTitle = "Unknown";
        int menuIndex =  listItem.getIndex();

        // Example: index 1 gives CUSTOMER SUPPORT when a store is set, but WEBSITE when the store
        // id is -1.
        if(LocalDb.getStoreId() != -1) {
            switch (menuIndex) {
                case 0:
                    sectionTitle = "STORE NUMBER";
                    break;
                case 1:
                    sectionTitle = "CUSTOMER SUPPORT";
                    break;
                case 2:
                    sectionTitle = "WEBSITE";
                    break;
                case 3:
                    sectionTitle = "ADDRESS";
                    break;
                case 4:
                    sectionTitle = "FEEDBACK";
                    break;
            }
        } else {
            switch (menuIndex) {
				case 0:
					sectionTitle = "CUSTOMER SUPPORT";
					break;
				case 1:
					sectionTitle = "WEBSITE";
					break;
				case 2:
					sectionTitle = "ADDRESS";
					break;
				case 3:
					sectionTitle = "FEEDBACK";
					break;
			}
        }

        return sectionTitle;
    }
}
