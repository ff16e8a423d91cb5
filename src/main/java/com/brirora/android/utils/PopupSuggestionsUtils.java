/*
 * Shows a full-screen popup under an anchor that lists the server keywords and the recent queries,
 * and keeps those queries in a SQLite table. refreshQueryHistory reads up to MAX_QUERIES rows into
 * mQueryList, and showAsDropDown builds a fresh adapter from the application's keywords plus that
 * list. saveRecentQuery and removeQuery change only the table, so the shown list changes only
 * after refreshQueryHistory runs. Each database method closes the helper when it is done.
 */
package com.brirora.android.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brirora.android.Application;
import com.brirora.android.R;
import com.brirora.android.widget.QueryData;
import com.brirora.android.widget.WSRecyclerAdapter;

import java.util.ArrayList;

/**
 * The drop-down under the search field: the hot keywords of the server, then the user's recent
 * queries (newest first, kept in a small database, at most MAX_QUERIES). The database is closed
 * after each use, so no connection outlives the screen.
 */
public class PopupSuggestionsUtils {

    /**
     * Bounds both the rows read and the rows kept after each save.
     */
    private static final int MAX_QUERIES = 10;

    private Activity mActivity;
    private WSRecyclerAdapter.OnItemClickListener mListener;
    private QueryDatabase mDatabase;
    /**
     * Starts empty, so a showAsDropDown before any refresh shows no recent queries.
     */
    private ArrayList<QueryData> mQueryList = new ArrayList<QueryData>();
    /**
     * Null until the first showAsDropDown. refreshQueryHistory pushes to it only once it exists.
     */
    private WSRecyclerAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private RecyclerView mRecyclerView;

    public PopupSuggestionsUtils(Activity activity, WSRecyclerAdapter.OnItemClickListener listener) {
        mActivity = activity;
        mListener = listener;
        mDatabase = new QueryDatabase(activity);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.suggestion_list, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The popup fills the screen, and a tap on the cover view closes it.
        contentView.findViewById(R.id.popup_cover_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });

        // Not focusable (last argument false), so the window underneath keeps input focus while
        // the list shows.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    /** Reloads the recent queries from the database into the list. */
    public void refreshQueryHistory() {
        ArrayList<QueryData> queryList = new ArrayList<QueryData>();
        // Newest first by id, limited to MAX_QUERIES rows. With 12 rows stored, ids 12 down to 3
        // are read.
        Cursor cursor = mDatabase.getReadableDatabase().query(QueryDatabase.TABLE,
                new String[]{"_id", "query"}, null, null, null, null, "_id DESC",
                String.valueOf(MAX_QUERIES));
        try {
            while (cursor.moveToNext()) {
                queryList.add(new QueryData(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            // The cursor and the connection are closed even if reading throws. mQueryList is
            // replaced only after a complete read.
            cursor.close();
            mDatabase.close();
        }
        mQueryList = queryList;
        if (mAdapter != null) {
            mAdapter.updateList(mQueryList);
        }
    }

    /** Forgets the recent query with this id. */
    public void removeQuery(int id) {
        // mQueryList is left unchanged, so refreshQueryHistory is needed before the popup reflects
        // the removal.
        mDatabase.getWritableDatabase().delete(QueryDatabase.TABLE, "_id = ?",
                new String[]{String.valueOf(id)});
        mDatabase.close();
    }

    /** Keeps the query as the newest one (an earlier copy of it is dropped). */
    public void saveRecentQuery(String query) {
        // Null or empty queries are not stored, but whitespace-only ones are.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // Removing the earlier copy first gives the new insert the highest id. A repeated query
        // therefore moves to the top instead of appearing twice.
        db.delete(QueryDatabase.TABLE, "query = ?", new String[]{query});
        ContentValues values = new ContentValues();
        values.put("query", query);
        db.insert(QueryDatabase.TABLE, null, values);
        // Keeps only the MAX_QUERIES highest ids. After an 11th distinct insert, the row with the
        // lowest id is deleted.
        db.delete(QueryDatabase.TABLE, "_id NOT IN (SELECT _id FROM " + QueryDatabase.TABLE
                + " ORDER BY _id DESC LIMIT ?)", new String[]{String.valueOf(MAX_QUERIES)});
        mDatabase.close();
    }

    public void showAsDropDown(View anchor) {
        // The keywords arrive after start, so the adapter is made anew each time with the latest.
        mAdapter = new WSRecyclerAdapter(mActivity,
                ((Application) mActivity.getApplication()).getKeyWords());
        mAdapter.setOnItemClickListener(mListener);
        mAdapter.updateList(mQueryList);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter is replaced even when the popup is already open. Showing is skipped in that
        // case and when the activity is finishing.
        if (!mPopupWindow.isShowing() && !mActivity.isFinishing()) {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void dismissPopup() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Uses database version 1. onUpgrade does nothing, so raising the version leaves the table as
     * it is.
     */
    private static class QueryDatabase extends SQLiteOpenHelper {

        static final String TABLE = "recent_queries";

        QueryDatabase(Context context) {
            super(context, "search_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids rising without reusing deleted ones, which the newest-first
            // ordering relies on.
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
