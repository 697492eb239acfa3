/*
 * Declares both sides of the panel screen's presenter and view. Presenter methods take nothing or
 * a single int or boolean. View methods set displayed values, switch controls on or off, show
 * snackbars and open the selector dialogs.
 */
package com.gartalin.bletest.panel;

public interface PanelContract {

    interface Presenter{
        void configureHeater();
        void configureTemperature(int temp);
        void configureTimer(int s);
        void configurePower();
        void configureDimmer();
        void configureSpeed();
        void configureChildLock(boolean isLock);
        void syncTemp(int index,int temp);
        void syncPower(int pow);
        void syncDimmer(int dim);
        void syncHeater(int data);
        void syncChildLock(boolean isLock);
        void syncSpeed(int data);
        void syncFlame(int data);
    }
    interface View{
        void setDisplayTemp(int index,int data);
        void setDisplayEnable(boolean enable);
        void setTimerProgress(int data);
        void setTimerProgressEnable(boolean enable);
        void setPowerView(boolean isOn);
        void setDimmerView(int index);
        void setChildLockView(boolean isLock);
        void setTimeLockEnable(boolean enable);
        void showChildLockSnackBar();
        void showPowerOffSnackBar();
        void setTitle(String name);
        void setSpeed(int data);
        void setFlame(int data);
        void setHeaterView(int state);
        void showTmbt6088Controls();
        void showC5088Controls();
        void back();
        /**
         * These three dialog methods take the state, pid, cmd and MAC values that
         * BottomSheetSelectorDialog's constructor expects.
         */
        void showHeaterDialog(int state,int pid,int cmd,String mac);
        void showSpeedDialog(int state,int pid,int cmd,String mac);
        void showFlameDialog(int state,int pid,int cmd,String mac);
    }

}
