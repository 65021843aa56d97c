/*
 * Reads the groups stored in patientgroup either as gid/gname string maps or as Group objects, and
 * saveGroups replaces every stored group with a new list. Neither read touches usernum or the
 * member table.
 */
package com.zenviro.doctor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenviro.doctor.database.PatientGroupDbHelper;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and stores patient groups in patientgroup.db. Both methods return an empty list when the table has
 * no rows.
 */
public class PatientGroupDao {
    private PatientGroupDbHelper dbHelper;
    public PatientGroupDao(Context context){
        dbHelper = new PatientGroupDbHelper(context);
    }

    public List<Map<String, String>> getGroupMaps(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from patientgroup;", null);
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()){
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String gname = cursor.getString(cursor.getColumnIndex("gname"));
            Map<String, String> group = new HashMap<String, String>();
            group.put("gid", gid);
            group.put("gname", gname);
            groups.add(group);
        }
        cursor.close();
        return  groups;
    }

    public List<Group> getGroups(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from patientgroup;", null);
        List<Group> groups = new ArrayList<Group>();
        while (cursor.moveToNext()){
            // gid is stored as text, since saveGroups writes String.valueOf, and read back here as
            // an int, so "12" returns 12; getGroupMaps keeps it as the string.
            int gid = cursor.getInt(cursor.getColumnIndex("gid"));
            String gname = cursor.getString(cursor.getColumnIndex("gname"));
            Group group = new Group();
            group.setGid(gid);
            group.setGroupname(gname);
            groups.add(group);
        }
        cursor.close();
        return  groups;
    }

    /**
     * Replaces the stored groups with the list from the server, names in display form.
     */
    public void saveGroups(List<Group> groups){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting with no where clause clears every row first, so groups missing from the new
        // list disappear, and an empty list leaves the table empty.
        db.delete("patientgroup", null, null);
        for (Group group : groups) {
            ContentValues values = new ContentValues();
            values.put("gid", String.valueOf(group.getGid()));
            // Names are stored after StringUtils.decode, so both reads return the decoded text.
            values.put("gname", StringUtils.decode(group.getGroupname()));
            values.put("usernum", String.valueOf(group.getUsernum()));
            // gid is the primary key; if two groups share one, SQLiteDatabase.insert reports the
            // conflict by returning -1 instead of throwing, so the first stays.
            db.insert("patientgroup", null, values);
        }
    }
}
