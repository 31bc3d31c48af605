/*
 * A fragment that lists local chat history rows for the clinic id saved in shared preferences, and
 * opens a chat screen when a row is tapped. The root view and the adapter are created once and
 * reused on later onCreateView calls. Each onCreateView opens a fresh DatabaseHelper and calls
 * sethistory, which queries the rows and passes them to the adapter only when their JSON form has
 * changed. onDestroy closes the helper.
 */
package com.sollavan.bandle.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sollavan.bandle.BaseFragment;
import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment {

    private Holder holder;
    private View view;
    private ChatFragmentAdapter adapter;
    /**
     * This is the last query result. The click listener indexes into it, so row positions match
     * whatever sethistory loaded last.
     */
    private List<ChatHistroy> list;
    /**
     * JSON snapshot of the list last given to the adapter, used to skip updates when nothing has
     * changed.
     */
    private String temp_json;
    private DatabaseHelper databaseHelper;


    @Override
    public void onResume() {
        super.onResume();
    }

    public void getviewss() {
        Log.e("texts", "view" + view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("text", "oncreatechanfagmet-------------------------");
        // The inflated view is kept in a field, so later calls reuse it and get the holder back
        // from its tag instead of inflating again.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.fragment_chat, null);
            holder.lv_chat = (ListView) view.findViewById(R.id.lv_chat);
            holder.tv_nochat = (TextView) view.findViewById(R.id.tv_nochat);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // The adapter starts with an empty list. sethistory fills it later.
        if (adapter == null) {
            adapter = new ChatFragmentAdapter(new ArrayList<ChatHistroy>(), getActivity());
            holder.lv_chat.setAdapter(adapter);
        }
        holder.lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("openid", list.get(position).getFromUserid());
                intent.putExtra("headimgurl", list.get(position).getIcon());
                // A non-empty psName takes precedence over nickName as the name shown in the chat
                // screen.
                if (!TextUtils.isEmpty(list.get(position).getPsName()))
                    intent.putExtra("nickName", list.get(position).getPsName());
                else intent.putExtra("nickName", list.get(position).getNickName());
                // The activity starts the chat, so the result for request 10 goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 10);
            }
        });
        // Any helper from an earlier onCreateView is closed before a new one replaces it.
        if (databaseHelper != null)
            databaseHelper.close();
        databaseHelper = new DatabaseHelper(getActivity());
        sethistory();
        Log.e("text", "reeee");
        return view;
    }

    /**
     * Public so it can be called again to refresh. It recreates the helper if it is null.
     */
    public void sethistory() {
        Log.e("text", holder + "kkk" + view);
        try {
            if (databaseHelper == null)
                databaseHelper = new DatabaseHelper(getActivity());
            QueryBuilder<ChatHistroy, Integer> queryBuilder = databaseHelper.getChatHistoryDao().queryBuilder();
            list = queryBuilder.where().eq("clinicId", ShareprefessUtill.getCickid(getActivity())).query();
            if (list != null && !list.isEmpty()) {
                holder.tv_nochat.setVisibility(View.GONE);
                // Comparing serialized JSON means an identical result leaves the adapter
                // untouched. A change in any field, for example an unread count going from 0 to 1,
                // yields a different string and pushes the new list.
                if (!JSON.toJSONString(list).equals(temp_json)) {
                    temp_json = JSON.toJSONString(list);
                    adapter.setdata(list);
                }
            } else {
                holder.tv_nochat.setVisibility(View.VISIBLE);
                // Resetting the snapshot makes the next non-empty result refresh the adapter even
                // if it matches an earlier list.
                temp_json = null;
                adapter.setdata(list);
            }
        } catch (SQLException e1) {
            // On a query failure the exception is only printed; list keeps its previous value and
            // the adapter and empty-text view stay as they were.
            e1.printStackTrace();
        }
    }

    /**
     * Calls both teardown callbacks directly, which logs and closes the database helper.
     */
    public void des() {
        Log.e("texts", "deeeeeeeeeee");
        onDestroyView();
        onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("texts", "chatfrgemt desoyview");
    }

    @Override
    public void onDestroy() {
        // The helper is closed before super.onDestroy runs.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        super.onDestroy();
        Log.e("texts", "chatfrgemt desoy");
    }

    private class Holder {
        public ListView lv_chat;
        public TextView tv_nochat;
    }
}
