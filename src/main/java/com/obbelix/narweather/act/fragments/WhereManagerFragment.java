/*
 * Lists the saved cities from UserProperty in saved order, with nickname and location. A tap moves
 * the main page to that location, and a long press offers rename, move up or delete. The add
 * button picks a district from CityBean and asks for a nickname. Each edit writes through
 * UserProperty, which announces the user URI, and then sends a broadcast. onChange reloads the
 * list when that URI arrives. mUsers holds the rows in list order, so list positions index it
 * directly.
 */
package com.obbelix.narweather.act.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obbelix.narweather.R;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.db.UserProperty;
import com.obbelix.narweather.utils.CityBean;
import com.obbelix.narweather.utils.MUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The saved cities: add one from the city list with a nickname, rename, move up, delete; a tap
 * shows the city on the main page.
 */
public class WhereManagerFragment extends BaseFragment {

    private UserProperty mUserDB;
    private ListView mList;
    /**
     * Replaced on each refresh; list positions index it, so it must match the rows the adapter was
     * built from.
     */
    private List<MyUserBean> mUsers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.manager_layout, container, false);
        setRootViewBackgroundColor(MUtils.getBackgroundColorFromTime(mActivity), false);
        SettingsProperty settings = SettingsProperty.getInstance(mActivity);
        // Opening this page sets both flags to false.
        settings.putBooleanProperties("settings_i_manager_point", false);
        settings.putBooleanProperties("settings_i_am_back_point1", false);
        mUserDB = UserProperty.getInstance(mActivity);
        mList = (ListView) mRootView.findViewById(R.id.manager_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the position up in the list loaded by the last refresh, the same list the
                // adapter shows.
                mActivity.showMainFragmentIndex(mUsers.get(position).getLocation());
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(mActivity).setItems(R.array.manager_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes into the manager_actions items: 0 renames, 1 moves up and any
                        // other index deletes.
                        if (which == 0) {
                            rename(mUsers.get(position));
                        } else if (which == 1) {
                            moveUp(position);
                        } else {
                            delete(mUsers.get(position));
                        }
                    }
                }).show();
                return true;
            }
        });
        mRootView.findViewById(R.id.manager_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCity();
            }
        });
        refresh();
        return mRootView;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Only user-table changes matter here. A null mList means the view hasn't been built yet,
        // and refresh would need it.
        if (mList != null && uri.toString().endsWith("user")) {
            refresh();
        }
    }

    private void refresh() {
        // Rows come sorted by sort and then rowid.
        mUsers = mUserDB.queryAllUsers();
        List<Map<String, String>> rows = new ArrayList<>();
        for (MyUserBean bean : mUsers) {
            Map<String, String> row = new HashMap<>();
            row.put("name", bean.mNickName);
            row.put("location", bean.getLocation());
            rows.add(row);
        }
        // A new adapter on each refresh; the name and location keys fill text1 and text2 of the
        // two-line row.
        mList.setAdapter(new SimpleAdapter(mActivity, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "location"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private void chooseCity() {
        List<CityBean.CBean> cities = CityBean.getInstance(mActivity).getAllCity();
        // Does nothing when the city list is null.
        if (cities == null) {
            return;
        }
        // LinkedHashSet drops repeated districts and keeps the order in which they were first
        // seen, so three cities sharing one district give one item.
        Set<String> names = new LinkedHashSet<>();
        for (CityBean.CBean city : cities) {
            names.add(city.district);
        }
        final String[] items = names.toArray(new String[0]);
        new AlertDialog.Builder(mActivity).setTitle(R.string.manager_choose_city)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // items is final and captured, so which indexes the same array that was
                        // shown.
                        final String location = items[which];
                        askNickName(location, new NickNameListener() {
                            @Override
                            public void onNickName(String nickName) {
                                MyUserBean bean = new MyUserBean(location);
                                bean.mNickName = nickName;
                                // One past the last row's order, or 1 for an empty list. mUsers is
                                // sorted by order, so the last row holds the largest: orders 1, 2,
                                // 3 give 4.
                                bean.mOrder = mUsers.isEmpty() ? 1 : mUsers.get(mUsers.size() - 1).mOrder + 1;
                                // The insert fails when the location is already saved, since
                                // location is the table's primary key, and the toast is shown
                                // instead of the broadcast.
                                if (mUserDB.insertUser(bean)) {
                                    mActivity.sendBroadcast(new Intent("broadcast_action_new_user"));
                                } else {
                                    Toast.makeText(mActivity, R.string.manager_exists, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).show();
    }

    private void rename(final MyUserBean bean) {
        askNickName(bean.getLocation(), new NickNameListener() {
            @Override
            public void onNickName(String nickName) {
                // Changes the bean held in mUsers; updateUser then rewrites all of its columns,
                // its order included.
                bean.mNickName = nickName;
                mUserDB.updateUser(bean);
                mActivity.sendBroadcast(new Intent("broadcast_action_new_user"));
            }
        });
    }

    private void moveUp(int position) {
        // The first row has nothing above it and stays where it is.
        if (position > 0) {
            // After the swap, every row is renumbered 1 to n in list order and written back.
            // Moving C in A, B, C gives A=1, C=2, B=3, and any gaps or ties in the stored orders
            // are replaced as well.
            Collections.swap(mUsers, position, position - 1);
            for (int i = 0; i < mUsers.size(); i++) {
                mUsers.get(i).mOrder = i + 1;
                mUserDB.updateUser(mUsers.get(i));
            }
            mActivity.sendBroadcast(new Intent("broadcast_action_sort_user"));
        }
    }

    private void delete(MyUserBean bean) {
        mUserDB.deleteUser(bean);
        // The broadcast carries the removed location, since the row is gone from the table by now.
        Intent intent = new Intent("broadcast_action_delete_user");
        intent.putExtra("location", bean.getLocation());
        mActivity.sendBroadcast(intent);
    }

    private interface NickNameListener {
        void onNickName(String nickName);
    }

    /**
     * The typed nickname, or the location when none is typed.
     */
    private void askNickName(final String location, final NickNameListener listener) {
        final EditText input = new EditText(mActivity);
        // The location as hint shows what an empty entry will fall back to.
        input.setHint(location);
        new AlertDialog.Builder(mActivity).setTitle(R.string.manager_nickname).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nickName = input.getText().toString().trim();
                        // Only the OK button calls the listener, so cancelling saves nothing.
                        listener.onNickName(TextUtils.isEmpty(nickName) ? location : nickName);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
