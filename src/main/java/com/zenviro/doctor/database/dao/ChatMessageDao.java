/*
 * Reads and writes the chat database of the doctor whose id is stored under "docid" in
 * preferences. Partners live in usertable and are saved by insert-or-update through userExists and
 * updateUser; messages live in message and are mapped column by column into ChatMessageRecord. A
 * message is found by its userid and msgtime pair for update or delete, by msgid for single
 * lookups and lock changes, and by _id order for paging and the latest message. Every call asks
 * the helper for a database afresh, and several close it when done.
 */
package com.zenviro.doctor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenviro.doctor.database.ChatDatabaseHelper;
import com.zenviro.doctor.database.model.ChatMessageRecord;
import com.zenviro.doctor.database.model.ChatUser;
import com.zenviro.doctor.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageDao {
    /**
     * Fixed at construction, so a dao keeps using the file of the doctor id that was stored when
     * it was made.
     */
    private ChatDatabaseHelper dbHelper;

    public ChatMessageDao(Context context){
        PreferencesUtil sp = new PreferencesUtil(context);
        // The stored id picks the file name, so two doctor ids lead to two separate databases.
        String docId = sp.get("docid", String.class);
        //docid 对应创建的数据库名
        dbHelper = new ChatDatabaseHelper(context, docId);
    }

    /**
     *  保存用户，已存在则更新
     * @param user 用户
     */
    public void saveUser(ChatUser user){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // userExists opens a readable database on its own; when the user exists, updateUser
            // does the write and closes the database itself.
            if(userExists(user.getUserId())){
                updateUser(user);
            }else{
                // New partner rows get the next autoincrement _id, which getAllUsers later sorts
                // on to list the newest first.
                db.execSQL("insert into usertable(userid, avator, username) values(?, ?, ?);", new Object[]{
                        user.getUserId(), user.getAvator(), user.getUsername()
                });
                db.close();
            }
        }
    }

    /**
     * 保存新消息
     * @param message 消息
     */
    public void saveMessage(ChatMessageRecord message){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
                // Column list and value array are in the same order, eleven each; a new column has
                // to be added to both, to onCreate and to a new upgrade case.
                db.execSQL("insert into message(msgid, msgcontent, msgolmold, msgtime, msgsend, userid, avator, docname, docid, status, lock) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{
                        message.getMsgId(), message.getMsgContent(), message.getMsgOlmold(),
                        message.getMsgTime(), message.getMsgSend(), message.getUserId(), message.getAvator(), message.getDocName(), message.getDocId(), message.getStatus(), message.getLock()
                });
                db.close();
        }
    }

    public ChatMessageRecord getMessageByTime(String time,int userid){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            Cursor cursor = db.rawQuery("select * from message where msgtime = ? and userid = ?;", new String[]{String.valueOf(time),String.valueOf(userid)});

            // The loop returns on its first row, so if several messages share this msgtime and
            // userid only one is returned; with no match the method falls through to null.
            while(cursor.moveToNext()){
                ChatMessageRecord message = new ChatMessageRecord();
                message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                message.setMsgId(cursor.getInt(cursor.getColumnIndex("msgid")));
                message.setMsgContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
                message.setMsgOlmold(cursor.getInt(cursor.getColumnIndex("msgolmold")));
                message.setMsgSend(cursor.getInt(cursor.getColumnIndex("msgsend")));
                message.setMsgTime(cursor.getString(cursor.getColumnIndex("msgtime")));
                message.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                message.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                message.setDocName(cursor.getString(cursor.getColumnIndex("docname")));
                message.setDocId(cursor.getString(cursor.getColumnIndex("docid")));
                // status is an integer column but the record holds text, so a stored 2 becomes
                // "2".
                message.setStatus("" + cursor.getInt(cursor.getColumnIndex("status")));
                message.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
                return message;
            }
        }
        return null;
    }

    //根据消息编号获取消息
    public ChatMessageRecord getMessageByMsgId(int msgid){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // Lookup by msgid rather than by time; like getMessageByTime it returns the first
            // match or null.
            Cursor cursor = db.rawQuery("select * from message where msgid = ?;", new String[]{String.valueOf(msgid)});

            while(cursor.moveToNext()){
                ChatMessageRecord message = new ChatMessageRecord();
                message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                message.setMsgId(cursor.getInt(cursor.getColumnIndex("msgid")));
                message.setMsgContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
                message.setMsgOlmold(cursor.getInt(cursor.getColumnIndex("msgolmold")));
                message.setMsgSend(cursor.getInt(cursor.getColumnIndex("msgsend")));
                message.setMsgTime(cursor.getString(cursor.getColumnIndex("msgtime")));
                message.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                message.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                message.setDocName(cursor.getString(cursor.getColumnIndex("docname")));
                message.setDocId(cursor.getString(cursor.getColumnIndex("docid")));
                message.setStatus("" + cursor.getInt(cursor.getColumnIndex("status")));
                message.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
                return message;
            }
        }
        return null;
    }

    public void updateMessage(ChatMessageRecord message){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            ContentValues  values = new ContentValues();
            values.put("userid",message.getUserId());
            values.put("msgid",message.getMsgId());
            values.put("msgcontent",message.getMsgContent());
            values.put("msgolmold",message.getMsgOlmold());
            values.put("msgsend",message.getMsgSend());
            values.put("msgtime",message.getMsgTime());
            values.put("avator",message.getAvator());
            values.put("docname",message.getDocName());
            values.put("docid",message.getDocId());
            values.put("status", message.getStatus());
            values.put("lock",message.getLock());
            // The where clause uses userid plus msgtime as the key, so every row with that pair is
            // overwritten, msgid included; if none matches, nothing is inserted.
            db.update("message",values,"userid = ? and msgtime = ?",new String[]{String.valueOf(message.getUserId()),String.valueOf(message.getMsgTime())});
            db.close();
        }
    }

    public void updateMessageLock(ChatMessageRecord message){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            ContentValues  values = new ContentValues();
            values.put("msgid",message.getMsgId());
            values.put("lock",message.getLock());
            // Matches on msgid alone and rewrites only msgid, to the same value, and lock; all
            // rows carrying that msgid get the new lock.
            db.update("message",values,"msgid = ?",new String[]{String.valueOf(message.getMsgId())});
            db.close();
        }
    }

    public void deleteMessage(Context context,String msgTime,int userid){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // Removes every message of this user with exactly this msgtime string; a time with no
            // match deletes nothing.
            db.delete("message","msgtime = ? and userid = ?",new String[]{msgTime,String.valueOf(userid)});
        }
    }

    public ChatUser getUser(int userid){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // Returns the first matching row or null; the userid field comes from the argument
            // rather than from the column.
            Cursor cursor = db.rawQuery("select * from usertable where userid = ?;", new String[]{String.valueOf(userid)});
            while(cursor.moveToNext()){
                ChatUser user = new ChatUser();
                user.setUserId(userid);
                user.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                return user;
            }
        }
        return null;
    }

    private boolean userExists(int userId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // Any row with this userid counts; saveUser relies on this to avoid a second row for
            // the same partner.
            Cursor cursor = db.rawQuery("select * from usertable where userid = ?", new String[]{String.valueOf(userId)});
            if(cursor.moveToNext()){
                return true;
            }
        }
        return false;
    }

    public List<ChatUser> getAllUsers(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            List<ChatUser> users = new ArrayList<ChatUser>();
            // Ordered by _id descending, so the most recently inserted partner comes first; _id
            // itself is not copied into the users. An empty table yields an empty list, and null
            // comes only when the database is not open.
            Cursor cursor = db.rawQuery("select * from usertable order by _id desc;", null);
            while(cursor.moveToNext()){
                ChatUser user = new ChatUser();
                user.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                user.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                users.add(user);
            }
            cursor.close();
            db.close();
            return users;
        }

        return null;
    }

    /**
     * The clause "limit X, pageSize" means offset X, so X = count - startIndex*pageSize in
     * ascending _id order. With 25 messages and pageSize 10: startIndex 1 returns rows 16–25,
     * startIndex 2 returns rows 6–15, and startIndex 0 returns nothing. For startIndex 3 the
     * offset would be -5, so it starts at 0 and takes the 5 rows left, rows 1–5; past that
     * nothing comes back. The numbers are concatenated into the SQL as integers.
     */
    public List<ChatMessageRecord> getMessagePage(int startIndex, int pageSize, int userid){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            List<ChatMessageRecord> messages = new ArrayList<ChatMessageRecord>();
            // The user id is bound three times, once for the where clause and once for each count
            // subquery. The second limit value, min(pageSize, count - (startIndex - 1) * pageSize)
            // floored at 0, is the number of rows between this page's offset and the previous
            // page's; with 25 rows, pageSize 10 and startIndex 2 it is min(10, 15) = 10.
            Cursor cursor = db.rawQuery("select * from message where userid = ? order by _id limit max(0, (select count(_id) from message where userid = ?) - " +
                            startIndex * pageSize + "), max(0, min(" + pageSize + ", (select count(_id) from message where userid = ?) - " + (startIndex - 1) * pageSize + "));",
                    new String[]{String.valueOf(userid),String.valueOf(userid),String.valueOf(userid)});
            while(cursor.moveToNext()){
                ChatMessageRecord message = new ChatMessageRecord();
                message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                message.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                message.setMsgId(cursor.getInt(cursor.getColumnIndex("msgid")));
                message.setMsgContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
                message.setMsgOlmold(cursor.getInt(cursor.getColumnIndex("msgolmold")));
                message.setMsgSend(cursor.getInt(cursor.getColumnIndex("msgsend")));
                message.setMsgTime(cursor.getString(cursor.getColumnIndex("msgtime")));
                message.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                message.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                message.setDocName(cursor.getString(cursor.getColumnIndex("docname")));
                message.setDocId(cursor.getString(cursor.getColumnIndex("docid")));
                message.setStatus("" + cursor.getInt(cursor.getColumnIndex("status")));
                message.setLock(cursor.getInt(cursor.getColumnIndex("lock")));

                // Rows arrive in ascending _id order, so within a page older messages come first.
                messages.add(message);
            }
            cursor.close();
            db.close();
            return messages;
        }
        return null;
    }

    public ChatMessageRecord getLatestMessage(int userId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // The subquery picks the highest _id for this user, the last one inserted; a user with
            // no messages makes it NULL, which matches no row, and the method returns null.
            Cursor cursor = db.rawQuery("select * from message where _id = (select max(_id) from message where userid = ?);", new String[]{String.valueOf(userId)});
            while(cursor.moveToNext()){
                ChatMessageRecord message = new ChatMessageRecord();
                message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                message.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                message.setMsgContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
                message.setMsgId(cursor.getInt(cursor.getColumnIndex("msgid")));
                message.setMsgOlmold(cursor.getInt(cursor.getColumnIndex("msgolmold")));
                message.setMsgSend(cursor.getInt(cursor.getColumnIndex("msgsend")));
                message.setMsgTime(cursor.getString(cursor.getColumnIndex("msgtime")));
                message.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                message.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                message.setDocName(cursor.getString(cursor.getColumnIndex("docname")));
                message.setDocId(cursor.getString(cursor.getColumnIndex("docid")));
                message.setStatus("" + cursor.getInt(cursor.getColumnIndex("status")));
                message.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
                return message;
            }
            cursor.close();
            db.close();
        }

        return null;
    }
    public void updateUser(ChatUser user){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // Only avator and username change; the row keeps its _id, and every row with this
            // userid is updated.
            db.execSQL("update usertable set avator = ?, username = ? where userid = ? ", new Object[]{
                    user.getAvator(), user.getUsername(), user.getUserId()
            });
        }

        db.close();
    }
}
