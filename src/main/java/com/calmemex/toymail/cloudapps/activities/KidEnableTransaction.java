/*
 * Wraps a Realm write as a transaction object. When Realm runs it, the object asks
 * AppletBasicUserEnableDisableActivity to add or remove the applet for the kid it holds, using the
 * enable flag it holds.
 */
package com.calmemex.toymail.cloudapps.activities;

import com.calmemex.toymail.model.Kid;

import io.realm.Realm;

final class KidEnableTransaction implements Realm.Transaction {

    private final AppletBasicUserEnableDisableActivity activity;
    private final boolean enable;
    private final Kid kid;

    private KidEnableTransaction(AppletBasicUserEnableDisableActivity activity,
                                 boolean enable,
                                 Kid kid) {
        this.activity = activity;
        this.enable = enable;
        this.kid = kid;
    }

    public static Realm.Transaction create(AppletBasicUserEnableDisableActivity activity,
                                           boolean enable,
                                           Kid kid) {
        return new KidEnableTransaction(activity, enable, kid);
    }

    @Override
    public void execute(Realm realm) {
        // Uses the realm passed to execute, so the change becomes part of the transaction Realm
        // opened for this call and is committed or rolled back with it.
        activity.kidAddOrRemoveApplet(enable, kid, realm);
    }
}
