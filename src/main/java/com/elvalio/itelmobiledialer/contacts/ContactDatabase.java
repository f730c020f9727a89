/*
 * Wraps one SQLite file, contacts.db at version 1, whose five tables the methods query and change
 * directly. Call-log cursors are registered on CALLLOG_URI and every call-log delete notifies that
 * URI, so open lists reload; the message, group, presence and top-up methods send no such notice.
 * Single values are read through groupColumn and queryInt, which close their own cursors, while
 * methods that return a Cursor leave closing it to the caller. Lists of ids arrive as comma-joined
 * strings and become one bound placeholder per item.
 */
package com.elvalio.itelmobiledialer.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own store: call log, messages, groups, presence and the kept top-ups. The dialer engine writes the
 * rows; the screens read and delete them.
 */
public final class ContactDatabase extends SQLiteOpenHelper {

    /**
     * The shared helper, guarded by the class lock in getInstance; it is replaced when a call
     * arrives with a different application context.
     */
    private static ContactDatabase instance;
    /**
     * Always an application context, because getInstance passes one, so holding it keeps no
     * activity alive.
     */
    private final Context context;

    private ContactDatabase(Context context) {
        super(context, "contacts.db", null, 1);
        this.context = context;
    }

    /** One store per application. */
    public static synchronized ContactDatabase getInstance(Context context) {
        // Comparing by application context lets every activity of the app share one helper.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new ContactDatabase(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns other code relies on: calllog.type holds the codes listed at getTypedCallLogs,
        // messages.groupid is NULL for one-to-one chats, groups.members joins numbers with ';',
        // presence.number is unique, and topup._id comes from the caller.
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " duration TEXT, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " messagecontent TEXT, messagetype INTEGER, date INTEGER, groupid TEXT,"
                + " deliverystatus INTEGER DEFAULT 0, readstatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, groupname TEXT, members TEXT,"
                + " admin INTEGER DEFAULT 0, active INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE,"
                + " name TEXT, presencestate INTEGER DEFAULT 4, presencenote TEXT)");
        db.execSQL("CREATE TABLE topup (_id INTEGER PRIMARY KEY, number TEXT, amount TEXT,"
                + " status INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Call log

    /** The call log's cursors watch this; the deletes tell it. */
    public static final Uri CALLLOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");

    /** The newest limit calls, newest first. */
    public Cursor getCallLogs(int limit) {
        // A null selection takes every type, and the limit becomes the SQL LIMIT, so 50 yields at
        // most 50 rows.
        return queryCallLogs(null, null, limit);
    }

    /** The newest limit calls of one type (1 incoming, 0 outgoing, 2 missed, 3 call-through). */
    public Cursor getTypedCallLogs(int type, int limit) {
        return queryCallLogs("type = ?", new String[]{String.valueOf(type)}, limit);
    }

    /** ids: row ids joined with commas, as "4,7,9". */
    public void deleteCallLogs(String ids) {
        // deleteIds ignores null or empty ids, but the change is announced all the same.
        deleteIds("calllog", ids);
        callLogsChanged();
    }

    public void deleteAllCallLogs() {
        getWritableDatabase().delete("calllog", null, null);
        callLogsChanged();
    }

    public void deleteAllTypedCallLogs(int type) {
        // Only rows of that type go: type 2 clears the missed calls and keeps the rest.
        getWritableDatabase().delete("calllog", "type = ?", new String[]{String.valueOf(type)});
        callLogsChanged();
    }

    private Cursor queryCallLogs(String selection, String[] args, int limit) {
        // Sorting by date DESC before the LIMIT keeps the newest rows: with 120 rows and a limit
        // of 50, the 70 oldest are left out.
        Cursor c = getReadableDatabase().query("calllog", null, selection, args, null, null,
                "date DESC", String.valueOf(limit));
        // Registered so that notifyChange on CALLLOG_URI, which every delete here sends, makes
        // whatever watches this cursor reload it.
        c.setNotificationUri(context.getContentResolver(), CALLLOG_URI);
        return c;
    }

    private void callLogsChanged() {
        context.getContentResolver().notifyChange(CALLLOG_URI, null);
    }

    // Messages and groups

    /** Keeps the digits only, so "+1 (555) 010" becomes "1555010"; null stays null. */
    public String normalizeNumber(String number) {
        return number == null ? null : number.replaceAll("\\D", "");
    }

    /**
     * The newest messages of a chat, at most limit, oldest first: the group's when groupId is
     * given, else the one-to-one chat's with the number.
     */
    public Cursor getMessages(String number, String groupId, int limit) {
        // A one-to-one chat is the number's rows with groupid NULL, so that number's group
        // messages stay out of it.
        String where = groupId != null ? "groupid = ?" : "number = ? AND groupid IS NULL";
        // The inner query takes the newest limit rows and the outer query flips them to oldest
        // first: with dates 1, 2 and 3 and a limit of 2, the result is 2 then 3. _id breaks ties
        // between equal dates, and String.valueOf turns a null number into the text "null" rather
        // than passing null.
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE " + where
                + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
                new String[]{groupId != null ? groupId : String.valueOf(number), String.valueOf(limit)});
    }

    public void deleteMessages(String number, long id) {
        // Both the id and the number must match, so an id that belongs to another chat deletes
        // nothing.
        getWritableDatabase().delete("messages", "_id = ? AND number = ?",
                new String[]{String.valueOf(id), number});
    }

    public void deleteGroupMessages(String groupId, long id) {
        getWritableDatabase().delete("messages", "_id = ? AND groupid = ?",
                new String[]{String.valueOf(id), groupId});
    }

    /**
     * ids: the conversations joined with commas, each a group id or, for a one-to-one chat, its
     * number; all their messages are deleted.
     */
    public void deleteGroupMessages(String ids) {
        if (ids == null || ids.length() == 0)
            return;
        // Each key is matched both as a group id and as a one-to-one number: "g1,5550100" gives
        // the marks "?,?" and the args g1, 5550100, g1, 5550100, the first half for groupid IN and
        // the second half for number IN.
        String[] keys = ids.split(",");
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < keys.length; i++)
            marks.append(",?");
        String[] args = new String[keys.length * 2];
        System.arraycopy(keys, 0, args, 0, keys.length);
        System.arraycopy(keys, 0, args, keys.length, keys.length);
        getWritableDatabase().delete("messages", "groupid IN (" + marks + ") OR (groupid IS NULL AND number IN ("
                + marks + "))", args);
    }

    /**
     * The latest message of each conversation (a group, or a number's one-to-one chat), newest
     * first, at most limit rows; a query keeps those whose number, group name or message has it.
     */
    public Cursor getHistory(String query, int limit) {
        // A null query becomes "%%", which keeps every conversation.
        String like = "%" + (query == null ? "" : query) + "%";
        // The correlated subquery finds the newest id in m's conversation. IS treats two NULLs as
        // equal, so for one-to-one rows the number must match too, and only the row holding that
        // newest id survives. The LEFT JOIN keeps one-to-one rows; their groupname is NULL and
        // matches no LIKE.
        return getReadableDatabase().rawQuery("SELECT m.* FROM messages m LEFT JOIN groups g ON g.groupid = m.groupid"
                + " WHERE m._id = (SELECT x._id FROM messages x WHERE x.groupid IS m.groupid"
                + " AND (m.groupid IS NOT NULL OR x.number = m.number) ORDER BY x.date DESC, x._id DESC LIMIT 1)"
                + " AND (m.number LIKE ? OR m.messagecontent LIKE ? OR g.groupname LIKE ?)"
                + " ORDER BY m.date DESC LIMIT ?", new String[]{like, like, like, String.valueOf(limit)});
    }

    public void deleteAllMessages() {
        getWritableDatabase().delete("messages", null, null);
    }

    /** Unread incoming messages of the one-to-one chat with the number. */
    public int getUnreadCount(String number) {
        // messagetype != 0 picks the incoming messages, and readstatus 0, the column's default,
        // means unread.
        return queryInt("SELECT COUNT(*) FROM messages WHERE number = ? AND groupid IS NULL"
                + " AND messagetype != 0 AND readstatus = 0", number);
    }

    /** Unread incoming messages of the group. */
    public int getGroupUnreadCount(String groupId) {
        return queryInt("SELECT COUNT(*) FROM messages WHERE groupid = ? AND messagetype != 0"
                + " AND readstatus = 0", groupId);
    }

    public String getGroupName(String groupId) {
        return groupColumn(groupId, "groupname");
    }

    /** The members' numbers; none for an unknown group. */
    public String[] getGroupMembers(String groupId) {
        String members = groupColumn(groupId, "members");
        // An empty or missing members column gives an empty array, and "555;777" gives two
        // numbers.
        return members == null || members.length() == 0 ? new String[0] : members.split(";");
    }

    /** 1 when the user administers the group. */
    public int getAdminStatus(String groupId) {
        String admin = groupColumn(groupId, "admin");
        // The INTEGER column is read as text and parsed; an unknown group counts as 0.
        return admin == null ? 0 : Integer.parseInt(admin);
    }

    /** 1 while the user is still in the group. */
    public int getActiveStatus(String groupId) {
        String active = groupColumn(groupId, "active");
        return active == null ? 0 : Integer.parseInt(active);
    }

    // Presence

    /** 1 online, 2 busy, 3 away, 4 offline; 0 for a number with no presence. */
    public int getPresence(String number) {
        // queryInt returns 0 when no row matches, which is how a number with no presence gets 0.
        return queryInt("SELECT presencestate FROM presence WHERE number = ?", number);
    }

    /** 1 while the number is signed in (online, busy or away), else 0. */
    public int getOnlineStatus(String number) {
        int presence = getPresence(number);
        // For example, 2 (busy) gives 1, while 4 (offline) or 0 gives 0.
        return presence >= 1 && presence <= 3 ? 1 : 0;
    }

    // Top-ups (status: 1 done, 0 failed, any other value pending)

    /** Keeps a top-up under the id the top-up server gave it. */
    public void addTopUp(long id, String number, String amount, int status) {
        ContentValues values = new ContentValues();
        // The caller's id is the primary key, so replace overwrites an earlier top-up with the
        // same id and resets its date to now.
        values.put("_id", id);
        values.put("number", number);
        values.put("amount", amount);
        values.put("status", status);
        values.put("date", System.currentTimeMillis());
        getWritableDatabase().replace("topup", null, values);
    }

    public void setTopUpStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only the status changes and the date set by addTopUp stays; an unknown id updates
        // nothing.
        getWritableDatabase().update("topup", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Newest first. */
    public Cursor getTopUps() {
        return getReadableDatabase().query("topup", null, null, null, null, null, "date DESC, _id DESC");
    }

    public long[] getPendingTopUpIds() {
        // Statuses 0 and 1 are finished; every other status counts as pending.
        Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM topup WHERE status NOT IN (0, 1)", null);
        try {
            // getCount sizes the array before the walk, and each row then fills one slot in order.
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++)
                ids[i] = c.getLong(0);
            return ids;
        } finally {
            c.close();
        }
    }

    /** The IM contacts (the presence list) by name, or only those among numbers when given. */
    public Cursor getImContacts(String[] numbers) {
        // With numbers null there is no selection, and every presence row is returned.
        String where = null;
        if (numbers != null) {
            StringBuilder marks = new StringBuilder("?");
            for (int i = 1; i < numbers.length; i++)
                marks.append(",?");
            where = "number IN (" + marks + ")";
        }
        return getReadableDatabase().query("presence", null, where, numbers, null, null,
                "name, number");
    }

    private String groupColumn(String groupId, String column) {
        Cursor c = getReadableDatabase().query("groups", new String[]{column}, "groupid = ?",
                new String[]{groupId}, null, null, null);
        try {
            // groupid is the primary key, so there is at most one row; an unknown group gives
            // null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private int queryInt(String sql, String arg) {
        // A null argument is bound as an empty string, because the bind arguments may not contain
        // null.
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg == null ? "" : arg});
        try {
            // Returns 0 when there is no row, so callers cannot tell a missing row from a stored
            // 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private void deleteIds(String table, String ids) {
        if (ids == null || ids.length() == 0)
            return;
        // "4,7,9" splits into three args and the marks "?,?,?", which gives _id IN (?,?,?).
        String[] args = ids.split(",");
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < args.length; i++)
            marks.append(",?");
        getWritableDatabase().delete(table, "_id IN (" + marks + ")", args);
    }
}
