/*
 * Shows the call recordings stored as .wav files in the Linphone recording directory as a list,
 * newest first, and opens a player dialog when one is tapped. onCreate builds the header and
 * empty-state view, then setupAdapter creates the adapter and triggers the first scan through
 * loadRecordings. scanRecordFiles fills the shared records list from file names of the form
 * number_timestamp and pushes it to the adapter. bindView reads each file's WAV header to show its
 * duration. When the dialog reports a deletion, the listener closes it and rescans the directory.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.CommonViewHolder;
import com.obvavel.telephony.roamapp.adapter.GenericListAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.bean.WavHeaderInfo;
import com.obvavel.telephony.roamapp.db.model.CallRecord;
import com.obvavel.telephony.roamapp.dialog.RecordPlayerDialog;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.linphone.LinphoneManager;

/**
 * 文件名称： RecordFileListActivity<br>
 * 文件描述： 录音文件列表<br>
 * 主要功能： 展示本地所有录音文件（列表格式）
 */
public class RecordFileListActivity extends BaseHeaderActivity {
    private ListView recordListView;
    private GenericListAdapter<CallRecord> adapter;
    private ArrayList<CallRecord> records;
    /**
     * Holds the builder of the dialog currently shown, so the deletion listener can close it
     * before reloading.
     */
    private RecordPlayerDialog.RecordPlayerBuilder activeDialog;

    public RecordPlayerDialog.OnRecordDeletedListener dialogListener = new RecordPlayerDialog.OnRecordDeletedListener() {
        @Override
        public void onRecordDeleted() {
            // The dialog is closed and the reference dropped before the rescan, so the list
            // refreshes behind it.
            if (activeDialog != null) {
                activeDialog.close();
                activeDialog = null;
            }

            loadRecordings();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordfilelist);

        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.recordfile_management), 18, getResources().getColor(R.color.black));

        recordListView = (ListView)findViewById(R.id.lv_recordfile_list);
        // The list must exist before setupAdapter, which hands it to the adapter and then scans
        // into it.
        records = new ArrayList<CallRecord>();

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emptyView = inflater.inflate(R.layout.records_call_empty, null);
        TextView emptyTips = (TextView)emptyView.findViewById(R.id.tv_rdcall_empty);
        emptyTips.setText(R.string.recordfile_empty_tip);

        // Runs before the adapter is set, so the list view already has its empty view when the
        // first scan finds no files.
        showEmptyView(recordListView, emptyView);

        // setupAdapter goes last because its scan calls adapter.setData, which needs the adapter
        // assigned.
        setupItemClick();
        setupAdapter();
    }

    /**
     * 给listview设置空布局
     */
    public void showEmptyView(ListView listView, View emptyView) {
        // On the first call this wraps the empty view in a full-size FrameLayout, attaches it
        // above the list and registers it. The ListView then shows or hides it depending on
        // whether the adapter is empty. Later calls reuse that wrapper and only swap its child,
        // which assumes the registered empty view is a FrameLayout.
        if (listView.getEmptyView() == null) {
            FrameLayout layout = new FrameLayout(listView.getContext());
            layout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            emptyView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            layout.addView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
            findRootGroup((ViewGroup) listView.getParent()).addView(layout);
            listView.setEmptyView(layout);
        } else {
            FrameLayout emptyLayout = (FrameLayout) listView.getEmptyView();
            emptyLayout.removeAllViews();
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.addView(emptyView);
        }
    }

    /**
     * Returns vg's parent when that parent is a ViewGroup, otherwise vg itself. For the list
     * view's parent this yields the list's grandparent, which is where the empty layout gets
     * added.
     */
    private ViewGroup findRootGroup(ViewGroup vg) {
        if (vg.getParent() != null && vg.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) vg.getParent();
            findRootGroup(parent);
            return parent;
        }

        return vg;
    }


    private void setupAdapter() {
        adapter = new GenericListAdapter<CallRecord>(this , records, R.layout.item_recordfile) {
            @Override
            public void bindView(CommonViewHolder holder, CallRecord item, int position) {
                String num = item.getPhone();

                long duration=0;
                // Only the first 1024 bytes are read, enough for the WAV header that parseHeader
                // works from. If the file is missing, the duration stays 0 and shows as 00:00.
                try (InputStream inputStream = new FileInputStream(new File(item.getRecordPath()))) {
                    byte[] header = new byte[1024];
                    int count = inputStream.read(header);
                    WavHeaderInfo info = WavHeaderInfo.parseHeader(header, 0, count);
                    duration = info.getDuration();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
                double seconds = duration;
                // Divides as a double before rounding, so for example 65400 ms gives 65.4, rounds
                // to 65 and formats as 01:05, while 65500 ms rounds up to 66 and shows 01:06.
                seconds = Math.round(seconds/1000);  //毫秒转秒
                String dur = DateUtils.formatElapsedTime((long) seconds);

                Date d = new Date(item.getTimestamp());
                // Formats with the device's default locale and time zone. A new formatter is built
                // on each bind.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String inTime = sdf.format(d);

                RDContact contact = ContactRepository.findByPhone(num);

                // Shows the matched contact's display name if the number is known, otherwise the
                // raw number.
                holder.setText(R.id.tv_record_file_name, contact != null ? contact.getDisplayName() : num);
                holder.setText(R.id.tv_record_file_createtime, inTime);
                holder.setText(R.id.tv_record_file_duration, dur+"");
            }
        };
        recordListView.setAdapter(adapter);

        loadRecordings();
    }

    private void loadRecordings() {
        String recordfilepath = LinphoneManager.getInstance().getRecordingPath();
        scanRecordFiles(recordfilepath, ".wav");
    }


    /**
     * 设置每条item的点击事件。
     */
    private void setupItemClick() {
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Only non-null items open the player dialog; the builder is kept in activeDialog
                // for the deletion callback.
                if (adapterView.getItemAtPosition(pos) != null) {
                    CallRecord item = (CallRecord)adapterView.getItemAtPosition(pos);
                    activeDialog = new RecordPlayerDialog.RecordPlayerBuilder(RecordFileListActivity.this,
                            dialogListener, item);
                    activeDialog.build().show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        v.getId();
    }

    @Override
    protected void applyStatusBarColor() {
        int color = getResources().getColor(R.color.white);
        // Before Android M the light status-bar mode with dark icons is unavailable, so white
        // would leave the icons unreadable and the app color is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.roam_color);
        }
        StatusBarUtil.setColor(this, color);
        StatusBarUtil.setLightMode(this);
    }

    /*扫描目录下指定后缀的录音文件*/
    public void scanRecordFiles(String dirPath, String suffix) {
        File fileTree = new File(dirPath);
        // A missing or unlistable directory returns before the list is cleared, so whatever was
        // shown before stays on screen.
        if (!fileTree.exists()) {
            return;
        }
        File[] files = fileTree.listFiles();
        if (files == null) {
            return;
        }

        // Clearing first keeps a rescan after a deletion from duplicating entries.
        if (records != null) {
            records.clear();
        }

        //1.遍历目录下的所有文件。
        for (File f : files) {
            /*只处理指定后缀的文件*/
            if (f.isFile() && f.getName().endsWith(suffix)) {
                String filename = f.getName();
                String filePath = f.getAbsolutePath();
                /*在此处获取文件的名称和路径*/
                //2.获取到文件名,去掉后缀
                String baseName = filename.substring(0, filename.length() - 4);
                Log.d("=====获取文件名称","fileName:"+baseName);
                Log.d("=====获取文件路径","filePath:"+filePath);

                //3.文件名格式为 号码_时间戳，以_分割。
                String[] parts = baseName.split("_");
                //4.当位数不等于2的时候结束本次循环

                if (parts.length != 2) {
                    continue;
                }
                try {
                    CallRecord record = new CallRecord();

                    record.setPhone(parts[0]);
                    // A timestamp part that is not a valid long throws, and that file is left out
                    // of the list.
                    Long timestamp = Long.parseLong(parts[1]);
                    record.setTimestamp(timestamp);
                    record.setRecordPath(filePath);
                    records.add(record);

                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }

        //按时间倒序排列
        Collections.sort(records, new Comparator() {
            public int compare(Object o1, Object o2) {
                CallRecord u1 = (CallRecord) o1;
                CallRecord u2 =(CallRecord) o2;

                // Arguments are compared in reverse order, so larger timestamps come first. For
                // example, 2000 sorts before 1000.
                return Long.compare(u2.getTimestamp(), u1.getTimestamp());
            }

        });

        // The adapter receives the same list instance it was created with, then redraws. This also
        // decides whether the empty view shows.
        adapter.setData(records);
        adapter.notifyDataSetChanged();
    }

}
