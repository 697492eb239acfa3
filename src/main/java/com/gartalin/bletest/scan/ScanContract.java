/*
 * Pairs the scan screen with its presenter. presenter holds the actions that the screen and its
 * list rows trigger. view holds what the presenter can do in return, from progress indicators and
 * list changes to navigation and dialogs.
 */
package com.gartalin.bletest.scan;

import com.gartalin.bletest.base.BleDevice;

public interface ScanContract {

    interface presenter {
        void startScan();
        void login(String mac, String admin,String password);

        void remove(String mac, int position);

        void edit(BleDevice device, int position);

        void setEditMode();

        void showHelpDialog();
    }

    interface view  {
        void showScanProgress(boolean visibility);

        void showLoginProgress(boolean visibility);

        void addListItem(BleDevice device);

        DeviceAdapter getListAdapter();

        void scrollToTop();

        void clearList();

        void setEditModeView(boolean isEdit);

        void GoToHelp(int which);

        void showOTADialog();

        void back();
    }
}
