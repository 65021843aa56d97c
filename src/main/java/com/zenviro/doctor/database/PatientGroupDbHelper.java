/*
 * Opens patientgroup.db at version 2 with a patientgroup table of groups and a patientgroupuser
 * table of group members, each keyed by its own id and linked to a group by gid.
 */
package com.zenviro.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PatientGroupDbHelper extends SQLiteOpenHelper {
    public PatientGroupDbHelper(Context context){
        super(context, "patientgroup.db", null, 2);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table patientgroup(gid varchar(6) primary key, gname varchar(40),usernum varchar(40));");
        db.execSQL("create table patientgroupuser(_id varchar(6) primary key, name varchar(40),avator varchar(128),gid varchar(6));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        // Only a version 1 file can reach here since 2 is current; existing groups get usernum
        // '000000', and oldVersion is not consulted.
        db.execSQL("alter table patientgroup add usernum varchar(40) default '000000';");
        db.execSQL("create table patientgroupuser(_id varchar(6) primary key, name varchar(40),avator varchar(128),gid varchar(6));");
    }
}
