/*
 * Records an item as read in the FinalDb table for DBReadedBean. Any earlier row with the same
 * dataId is deleted first, so each id keeps a single row. Both overloads do nothing when
 * Util.isConnected() returns false.
 */
package com.zenbefen.android.main.util;

import com.zenbefen.android.main.bean.DBReadedBean;

import net.tsz.afinal.FinalDb;

public class ReadedUtil {

    public static void saveReaded(FinalDb fdb, String module_id, String id) {
        if (Util.isConnected()) {
            fdb.deleteByWhere(DBReadedBean.class, "dataId=" + id);
            DBReadedBean rb = new DBReadedBean();
            rb.setDataId(id);
            rb.setModule_id(module_id);
            fdb.save(rb);
        }
    }


    public static void saveReaded(FinalDb fdb, DBReadedBean readedBean) {
        if (Util.isConnected()) {
            fdb.deleteByWhere(DBReadedBean.class, "dataId=" + readedBean.getDataId());
            fdb.save(readedBean);
        }
    }

}
