/*
 * A base for screens that store records: it creates a DBHelper on the application context when
 * constructed and closes it in onDestroy, ignoring any failure on close.
 */
package com.yc.ocr.ui;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.ocr.MyApp;
import com.yc.ocr.db.DBHelper;

public abstract class SaveDbActivity extends BasisBaseActivity {
    protected DBHelper dbHelper;

    public SaveDbActivity() {
        dbHelper = new DBHelper(MyApp.context);
    }

    @Override
    protected void onDestroy() {
        try {
            dbHelper.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
