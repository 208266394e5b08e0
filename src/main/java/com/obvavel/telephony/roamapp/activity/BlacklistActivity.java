/*
 * initWithBundle builds the list, calls show() to display the local rows at once, and then sync()
 * makes them match the server's. CommunicationDao holds the blacklist: the server reply and the
 * remove button both change it, then call show() to reread it and post RefreshEvent so other
 * screens reload too. The editing flag links the header button, item clicks and the remove button.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.BlacklistService;
import com.obvavel.telephony.roamapp.adapter.BlacklistAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.BlacklistRDO;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.Blacklist;
import com.obvavel.telephony.roamapp.event.RefreshEvent;
import com.obvavel.telephony.roamapp.helper.CallerInfo;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;
import com.will.network.callback.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The blocked numbers with their areas. The list is made the same as the server's (blacklist_get)
 * when the screen opens; in edit mode the ticked numbers are removed here and on the server.
 */
public class BlacklistActivity extends BaseHeaderActivity {

    private BlacklistAdapter adapter;
    private TextView removeButton;
    private BlacklistService service;
    /**
     * True while rows can be ticked; item clicks toggle a row only then.
     */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.blacklist), 18, getResources().getColor(R.color.black));
        headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
        headerLayout.setRightSubmit(R.string.edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditing(!editing);
            }
        });
        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.lv_blacklist);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // Starts with no items; show() fills it from the database.
        adapter = new BlacklistAdapter(this, listView, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        removeButton = (TextView) findViewById(R.id.tv_remove);
        removeButton.setOnClickListener(this);
        service = new BlacklistService(getApplicationContext());
        show();
        sync();
    }

    private void show() {
        // Rereads the whole blacklist on every call; each area lookup writes into its own row
        // object and redraws, so areas appear as they arrive, in any order.
        List<Blacklist> list = CommunicationDao.getInstance().getBlacklist();
        for (final Blacklist item : list) {
            CallerInfo.lookupLocation(getApplicationContext(), item.getPhone(), new CallerInfo.LocationCallback() {
                @Override
                public void onResult(String location) {
                    item.setArea(location);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        adapter.setItems(list);
    }

    /** Takes the server's blacklist as the one to keep. */
    private void sync() {
        service.getBlacklist(SessionManager.getInstance().buildJsonParams(), hashCode(), new HttpCallback() {
            @Override
            public void onSuccessOnMain(String result) {
                UCResponse<BlacklistRDO> response = GsonUtils.fromJson(result, new TypeToken<UCResponse<BlacklistRDO>>() {
                });
                // A failed request, or a reply without errorNo 0 and a blackList, changes nothing,
                // so the local list stays as it was.
                if (response == null || response.getErrorNo() != 0 || response.getAttributes() == null
                        || response.getAttributes().blackList == null) {
                    return;
                }
                CommunicationDao dao = CommunicationDao.getInstance();
                List<String> kept = new ArrayList<>();
                // Every server number is added locally, and local numbers the server lacks are
                // removed: local {1, 2, 3} and server {2, 4} leave {2, 4}.
                for (Blacklist item : response.getAttributes().blackList) {
                    dao.addToBlacklist(item.getPhone());
                    kept.add(item.getPhone());
                }
                List<String> gone = dao.getBlacklistPhones();
                gone.removeAll(kept);
                dao.removeFromBlacklistAll(gone);
                // Reread after the database changes so the rows and their areas match the server's
                // list.
                show();
                EventBus.getDefault().post(new RefreshEvent());
            }

            @Override
            public void onFailureOnMain(Map<String, ?> errors) {
            }
        });
    }

    private void setEditing(boolean editing) {
        // Flips the adapter's edit mode, shows the remove button only while editing, and swaps the
        // header text between Edit and Done.
        this.editing = editing;
        adapter.setEditable(editing);
        adapter.notifyDataSetChanged();
        removeButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        headerLayout.setRightSubmitText(editing ? R.string.done : R.string.edit);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Outside edit mode a tap does nothing beyond the base class.
        if (editing) {
            Blacklist item = adapter.getItem(position);
            item.setSelect(!item.isSelect());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the remove button acts here; every other click is left to the base class.
        if (v.getId() != R.id.tv_remove) {
            return;
        }
        ArrayList<String> phones = new ArrayList<>();
        for (Blacklist item : adapter.getItems()) {
            if (item.isSelect()) {
                phones.add(item.getPhone());
            }
        }
        // With nothing ticked there is no database change and no request.
        if (phones.isEmpty()) {
            return;
        }
        // The numbers are removed locally first, so the list changes without waiting; the server
        // request has no callback, so its outcome never touches the screen.
        CommunicationDao.getInstance().removeFromBlacklistAll(phones);
        JSONObject params = SessionManager.getInstance().buildJsonParams();
        try {
            // The ticked numbers go to the server as a JSON array under phones.
            params.put("phones", new JSONArray(phones));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.removeFromBlacklist(params, hashCode(), null);
        EventBus.getDefault().post(new RefreshEvent());
        // Edit mode ends before the reload, so the new rows show as not editable.
        setEditing(false);
        show();
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setLightMode(this);
    }
}
