/*
 * Opens one SQLite chat database per doctor id, with a usertable of chat partners and a message
 * table of chat records, at schema version 5. A new file gets every column from onCreate, while an
 * older file goes through onUpgrade from its stored version onward.
 */
package com.zenviro.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
    public ChatDatabaseHelper(Context context, String docId){
        // The doctor id becomes part of the file name, so each id gets its own file; a null id
        // still concatenates, giving chatmessagenull.db.
        super(context, "chatmessage"+docId+".db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建用户表
        db.execSQL("create table usertable(_id integer primary key autoincrement," +
                " userid varchar(5), avator varchar(40), username varchar(10));");
        //创建消息表
        db.execSQL("create table message(_id integer primary key autoincrement," +
                " msgid varchar(5), msgcontent varchar(100), msgolmold integer, msgtime varchar(10), msgsend integer, userid integer, avator varchar(200), docname varchar(100), docid varchar(20), status integer, lock integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        // 按旧版本依次执行后续的升级步骤
        switch (oldVersion) {
            case 1:
                db.execSQL("drop table if exists usertable");
                db.execSQL("drop table if exists message");

                db.execSQL("create table message(_id integer primary key autoincrement," +
                        " msgid varchar(5), msgcontent varchar(100), msgolmold integer, msgtime varchar(10), msgsend integer, userid integer);");
                db.execSQL("create table usertable(_id integer primary key autoincrement," +
                        " userid varchar(5), avator varchar(40), username varchar(10));");
            // No case ends with break, so an old version runs its own step and every later one: a
            // version 1 file is rebuilt with the short message layout, then cases 2 to 4 add the
            // five newer columns to reach version 5.
            case  2 :
                db.execSQL("ALTER TABLE message ADD COLUMN  avator varchar(200)");
                db.execSQL("ALTER TABLE message ADD COLUMN  docname varchar(100)");
                db.execSQL("ALTER TABLE message ADD COLUMN  docid varchar(20)");
            case 3:
                db.execSQL("ALTER TABLE message ADD COLUMN  status integer");
            case 4:
                db.execSQL("ALTER TABLE message ADD COLUMN  lock integer");
        }
    }
}
