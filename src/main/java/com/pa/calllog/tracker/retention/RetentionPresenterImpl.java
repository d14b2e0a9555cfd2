/*
 * Edits the stored call-log retention policy on behalf of a RetentionView. The constructor loads
 * the settings from the database once. setUnit, setPolicy and applyPeriod change only that
 * in-memory copy, and only save writes it back and closes the screen. applyPeriod either shows a
 * description of what will be deleted or, when nothing will be deleted, saves directly.
 */
package com.pa.calllog.tracker.retention;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.RetentionSettings;

public class RetentionPresenterImpl implements RetentionContract.RetentionPresenter {

    CallLogDatabase settingsStore;


    public RetentionPresenterImpl(RetentionContract.RetentionView view) {

        this.view = view;
        settingsStore = CHMApp.getInstance().getAppComponent().getDatabaseHelper();
        settings = settingsStore.getRetentionPolicy();
    }

    private RetentionContract.RetentionView view;

    private RetentionSettings settings;

    /**
     * Returns null for KEEP_FOREVER, and applyPeriod treats that null as the signal to save right
     * away.
     */
    private String buildPolicyDescription(){
        String description = null;
        if(settings.getPolicy() == RetentionSettings.RetentionPolicy.KEEP_FOREVER){
            // Nothing gets deleted, so there is nothing to describe.
        }
        else{
            if(settings.getUnit() == RetentionSettings.RetentionUnit.DAYS){
                description = "App will keep only last " + settings.getValue() +" days of data. Older logs will be automatically deleted.";
            }
            else{
                description = "App will keep only last " + settings.getValue() +" history items. Older logs will be automatically deleted.";
            }
        }
        return description;
    }

    @Override
    public void start() {
        view.execute();
        view.showSettings(settings);
    }

    @Override
    public void setUnit(RetentionSettings.RetentionUnit unit) {
        settings.setUnit(unit);
    }

    @Override
    public void setPolicy(RetentionSettings.RetentionPolicy policy) {
        settings.setPolicy(policy);
        // Period input is enabled for every policy except KEEP_FOREVER.
        view.setPeriodInputEnabled(policy != RetentionSettings.RetentionPolicy.KEEP_FOREVER);
    }

    @Override
    public void applyPeriod(String periodText) {
        // Text that does not parse as an integer, such as "" or "abc", leaves period at 0.
        int period = 0;
        try {
            period = Integer.parseInt(periodText);
        } catch (NumberFormatException nfe){}

        // A period of zero is accepted only under KEEP_FOREVER, where it is still stored.
        if(period==0 && settings.getPolicy() != RetentionSettings.RetentionPolicy.KEEP_FOREVER){
            // Invalid Period Value
            view.showPeriodError("");
            return;
        }

        settings.setValue(period);

        String description = buildPolicyDescription();
        // For example, DAYS with "30" shows "App will keep only last 30 days..." and does not call
        // save, so the value stays unsaved until save is called.
        if(description!=null){
            view.showPolicyDescription(description);
        }
        else{
            save();
        }
    }

    @Override
    public void save() {
        settingsStore.saveRetentionPolicy(settings);
        view.goBack();
    }

}
