/*
 * Shows a step-by-step permission setup guide for one phone manufacturer at a time, starting from
 * the device's own manufacturer and letting the user switch to another. initView sets up the
 * header and views, reads a starting row from the launching intent, and calls loadBrandSteps with
 * Build.MANUFACTURER. Tapping the brand row opens an action sheet whose nine items each call
 * loadBrandSteps with a fixed key. loadBrandSteps picks titles, descriptions and groups of
 * drawable ids, updates the brand label, and passes the data to a single PermissionGuideAdapter.
 * That adapter is created on the first call and refilled on later calls. The activity also
 * overrides the base class's status bar colouring.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.PermissionGuideAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * headerLayout, onClick and applyStatusBarColor are not declared here, so they come from
 * BaseHeaderActivity or its ancestors; this class customises them and adds the brand chooser.
 */
public class PermissionManagerActivity extends BaseHeaderActivity {
    /**
     * Receives the adapter built in loadBrandSteps; it stays null until initView has looked it up,
     * so loadBrandSteps must not run before initView.
     */
    private ListView permissionList;
    /**
     * Shows the display name of the brand whose guide is loaded, which can differ from the
     * device's manufacturer when the fallback branch is taken.
     */
    private TextView phoneBrandText;
    /**
     * Tapping this row opens the brand chooser; onClick recognises it by reference equality.
     */
    private LinearLayout phoneBrandLayout;

    /**
     * Null until the first loadBrandSteps call; that call creates it and binds it to the list, and
     * every later call refills the same instance.
     */
    private PermissionGuideAdapter adapter;
    /**
     * Set once from the intent in initView and re-applied after every guide load, so a brand
     * picked later also scrolls to this same row index.
     */
    private int scrollPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so anything it prepares, such as headerLayout, is ready
        // before initView uses it.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because findViewById on an activity returns
        // null for views that are not yet in its content view.
        setContentView(R.layout.activity_permission_manager);

        // All view lookup and the first guide load happen here, once per activity creation.
        initView();
    }

    private void initView() {
        // Header text and colours are set in code, so they override whatever the base class or
        // layout applied.
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        // The left button gets an icon, a text resource and a null last argument; what the header
        // does with a null there is decided by headerLayout, not here.
        headerLayout.setLeftButton(R.string.roam_null_text,R.drawable.nav_back_arrow_green,null);
        // Title uses size 18 in black on the white header set just above.
        headerLayout.setTitle(getString(R.string.permissions_setup),18,getResources().getColor(R.color.black));
        // The three lookups below depend on ids in activity_permission_manager; a missing id would
        // give null and fail later on first use.
        permissionList = (ListView) findViewById(R.id.lv_permisson_gif);
        phoneBrandText = (TextView) findViewById(R.id.tv_permission_phone_brand);
        phoneBrandLayout = (LinearLayout) findViewById(R.id.ll_permission_phone_brand);
        // The extra key must match the sender's spelling exactly, letters included; with no such
        // extra the default 0 keeps the list at its first row.
        scrollPosition = getIntent().getIntExtra("scrollToPostion",0);
        // The activity itself is the listener, so taps reach the overridden onClick below.
        phoneBrandLayout.setOnClickListener(this);
        // The manufacturer string is matched case-insensitively by substring, so an upper-case
        // value such as one with the brand name in capitals still selects its branch; anything
        // unmatched gets the fallback guide.
        loadBrandSteps(Build.MANUFACTURER);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only afterwards is the brand row checked, so
        // base-handled views keep working.
        super.onClick(v);
        // Compares the view by reference, so only this exact layout instance opens the sheet.
        if(v == phoneBrandLayout) {
            // Builds a cancellable sheet with nine items in a fixed order; each listener ignores
            // its position argument and passes a hard-coded lowercase key, so reordering items
            // cannot change which guide an item loads.
            new ActionSheetDialog(PermissionManagerActivity.this).build().setCancelable(true)
                .setCanceledOnTouchOutside(true).addItem(getString(R.string.mobile_brand_xiaomi),
                ActionSheetDialog.SheetColor.COLOR_363636, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Each key equals the substring its branch in loadBrandSteps tests, so a
                        // pick lands in that branch rather than the fallback.
                        loadBrandSteps("xiaomi");
                    }
                }).addItem(getString(R.string.mobile_brand_huawei), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // This key is tested first in loadBrandSteps, ahead of the key used by the
                        // sheet's first item.
                        loadBrandSteps("huawei");
                    }
                }).addItem(getString(R.string.mobile_brand_vivo), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        loadBrandSteps("vivo");
                    }
                }).addItem(getString(R.string.mobile_brand_oppo), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        loadBrandSteps("oppo");
                    }
                }).addItem(getString(R.string.mobile_brand_meizu), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        loadBrandSteps("meizu");
                    }
                }).addItem(getString(R.string.mobile_brand_samsung), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        loadBrandSteps("samsung");
                    }
                }).addItem(getString(R.string.mobile_brand_360), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // This key is three digits; it matches its branch only after all earlier
                        // branches fail for it.
                        loadBrandSteps("360");
                    }
                }).addItem(getString(R.string.mobile_brand_gionee), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        loadBrandSteps("gionee");
                    }
                }).addItem(getString(R.string.mobile_brand_nubia), ActionSheetDialog.SheetColor.COLOR_363636,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Last sheet item; its branch is the last one tested before the fallback.
                        loadBrandSteps("nubia");
                    }
                }).show();
        }
    }

    /**
     * Picks a guide by case-insensitive substring match on brand, then shows it. Branches are tried
     * in order and the first match wins, so a string holding two brand names gets the earlier
     * branch. Anything that matches none falls back to the Xiaomi guide. A null brand throws on
     * toLowerCase().
     */
    public void loadBrandSteps(String brand) {
        // Overwritten by every branch, including the fallback, so the label never keeps this empty
        // value.
        String phoneBrand = "";
        // Outer index is the guide step, inner list holds that step's drawable ids in display
        // order; with the first branch this gives 4 groups of 3, 6, 6 and 2 ids.
        ArrayList<ArrayList<Integer>> gifIdList = new ArrayList<ArrayList<Integer>>();
        // Both arrays start null but every branch, the fallback included, assigns them before they
        // reach the adapter.
        String[] stepTitle = null;
        String[] stepContent = null;
        // Each else-if lowercases the input again; only the first branch whose substring appears
        // is used, so later branches are reached only when all earlier tests fail.
        if(brand.toLowerCase().contains("huawei")){
            phoneBrand = getResources().getString(R.string.mobile_brand_huawei);
            stepTitle = getResources().getStringArray(R.array.huawei_step);
            stepContent = getResources().getStringArray(R.array.huawei_step_desc);
            // Each array is one step's images; the number of arrays here sets how many groups the
            // adapter receives for this brand.
            final Integer[] array1 = {R.drawable.huawei_step11, R.drawable.huawei_step12, R.drawable.huawei_step13};
            final Integer[] array2 = {R.drawable.huawei_step21, R.drawable.huawei_step22, R.drawable.huawei_step23, R.drawable.huawei_step24, R.drawable.huawei_step25, R.drawable.huawei_step26};
            final Integer[] array3 = {R.drawable.huawei_step31, R.drawable.huawei_step32, R.drawable.huawei_step33, R.drawable.huawei_step34, R.drawable.huawei_step35, R.drawable.huawei_step36};
            final Integer[] array4 = {R.drawable.huawei_step51, R.drawable.huawei_step52};

            // Arrays.asList gives a fixed-size list backed by the array; copying it into a new
            // ArrayList yields the resizable ArrayList type the adapter's data structure requires.
            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);

            // Groups are added in array order, which is the order the steps appear in the guide.
            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);

        }else if(brand.toLowerCase().contains("xiaomi")){
            // Second branch: 6 groups of 4, 5, 7, 6, 6 and 2 ids, 30 images in all; the fallback
            // branch repeats exactly this data.
            phoneBrand = getResources().getString(R.string.mobile_brand_xiaomi);
            stepTitle = getResources().getStringArray(R.array.xiaomi_step);
            stepContent = getResources().getStringArray(R.array.xiaomi_step_desc);
            final Integer[] array1 = {R.drawable.xiaomi_step11, R.drawable.xiaomi_step12, R.drawable.xiaomi_step13, R.drawable.xiaomi_step14};
            final Integer[] array2 = {R.drawable.xiaomi_step21, R.drawable.xiaomi_step22, R.drawable.xiaomi_step23, R.drawable.xiaomi_step24, R.drawable.xiaomi_step25};
            final Integer[] array3 = {R.drawable.xiaomi_step31, R.drawable.xiaomi_step32, R.drawable.xiaomi_step33, R.drawable.xiaomi_step34, R.drawable.xiaomi_step35, R.drawable.xiaomi_step36, R.drawable.xiaomi_step37};
            final Integer[] array4 = {R.drawable.xiaomi_step41, R.drawable.xiaomi_step42, R.drawable.xiaomi_step43, R.drawable.xiaomi_step44, R.drawable.xiaomi_step45,R.drawable.xiaomi_step46};
            final Integer[] array5 = {R.drawable.xiaomi_step51, R.drawable.xiaomi_step52, R.drawable.xiaomi_step53, R.drawable.xiaomi_step54, R.drawable.xiaomi_step55, R.drawable.xiaomi_step56};
            final Integer[] array6 = {R.drawable.xiaomi_step61, R.drawable.xiaomi_step62};

            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            List<Integer> asList5 = Arrays.asList(array5);
            ArrayList<Integer> arrayList5 = new ArrayList<Integer>(asList5);
            List<Integer> asList6 = Arrays.asList(array6);
            ArrayList<Integer> arrayList6 = new ArrayList<Integer>(asList6);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);
            gifIdList.add(arrayList5);
            gifIdList.add(arrayList6);

        }else if(brand.toLowerCase().contains("vivo")){
            // Third branch: 6 groups of 5, 4, 6, 5, 4 and 2 ids.
            phoneBrand = getResources().getString(R.string.mobile_brand_vivo);
            stepTitle = getResources().getStringArray(R.array.vivo_step);
            stepContent = getResources().getStringArray(R.array.vivo_step_desc);

            final Integer[] array1 = {R.drawable.vivo_step11, R.drawable.vivo_step12, R.drawable.vivo_step13, R.drawable.vivo_step14, R.drawable.vivo_step15};
            final Integer[] array2 = {R.drawable.vivo_step21, R.drawable.vivo_step22, R.drawable.vivo_step23, R.drawable.vivo_step24};
            final Integer[] array3 = {R.drawable.vivo_step31, R.drawable.vivo_step32, R.drawable.vivo_step33, R.drawable.vivo_step34, R.drawable.vivo_step35, R.drawable.vivo_step36};
            final Integer[] array4 = {R.drawable.vivo_step41, R.drawable.vivo_step42, R.drawable.vivo_step43, R.drawable.vivo_step44, R.drawable.vivo_step45};
            final Integer[] array5 = {R.drawable.vivo_step51, R.drawable.vivo_step52, R.drawable.vivo_step53, R.drawable.vivo_step54};
            final Integer[] array6 = {R.drawable.vivo_step61, R.drawable.vivo_step62};
            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            List<Integer> asList5 = Arrays.asList(array5);
            ArrayList<Integer> arrayList5 = new ArrayList<Integer>(asList5);
            List<Integer> asList6 = Arrays.asList(array6);
            ArrayList<Integer> arrayList6 = new ArrayList<Integer>(asList6);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);
            gifIdList.add(arrayList5);
            gifIdList.add(arrayList6);

        }else if(brand.toLowerCase().contains("oppo")){
            // Fourth branch: 6 groups of 5, 4, 5, 5, 5 and 2 ids each.
            phoneBrand = getResources().getString(R.string.mobile_brand_oppo);
            stepTitle = getResources().getStringArray(R.array.oppo_step);
            stepContent = getResources().getStringArray(R.array.oppo_step_desc);

            final Integer[] array1 = {R.drawable.oppo_step11, R.drawable.oppo_step12, R.drawable.oppo_step13, R.drawable.oppo_step14};
            final Integer[] array2 = {R.drawable.oppo_step21, R.drawable.oppo_step22, R.drawable.oppo_step23, R.drawable.oppo_step24, R.drawable.oppo_step25};
            final Integer[] array3 = {R.drawable.oppo_step31, R.drawable.oppo_step32, R.drawable.oppo_step32, R.drawable.oppo_step34, R.drawable.oppo_step35};
            final Integer[] array4 = {R.drawable.oppo_step41, R.drawable.oppo_step42, R.drawable.oppo_step43, R.drawable.oppo_step44, R.drawable.oppo_step45};
            final Integer[] array5 = {R.drawable.oppo_step51, R.drawable.oppo_step52, R.drawable.oppo_step53, R.drawable.oppo_step54, R.drawable.oppo_step55};
            final Integer[] array6 = {R.drawable.oppo_step61, R.drawable.oppo_step62};
            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            List<Integer> asList5 = Arrays.asList(array5);
            ArrayList<Integer> arrayList5 = new ArrayList<Integer>(asList5);
            List<Integer> asList6 = Arrays.asList(array6);
            ArrayList<Integer> arrayList6 = new ArrayList<Integer>(asList6);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);
            gifIdList.add(arrayList5);
            gifIdList.add(arrayList6);

        }else if(brand.toLowerCase().contains("meizu")){
            // Fifth branch: 5 groups of 7, 6, 7, 7 and 2 ids.
            phoneBrand = getResources().getString(R.string.mobile_brand_meizu);
            stepTitle = getResources().getStringArray(R.array.meizu_step);
            stepContent = getResources().getStringArray(R.array.meizu_step_desc);

            final Integer[] array1 = {R.drawable.meizu_step11, R.drawable.meizu_step12, R.drawable.meizu_step13, R.drawable.meizu_step14, R.drawable.meizu_step15, R.drawable.meizu_step16, R.drawable.meizu_step17};
            final Integer[] array2 = {R.drawable.meizu_step21, R.drawable.meizu_step22, R.drawable.meizu_step23, R.drawable.meizu_step24, R.drawable.meizu_step25, R.drawable.meizu_step26};
            final Integer[] array3 = {R.drawable.meizu_step31, R.drawable.meizu_step32, R.drawable.meizu_step33, R.drawable.meizu_step34, R.drawable.meizu_step35, R.drawable.meizu_step36, R.drawable.meizu_step37};
            final Integer[] array4 = {R.drawable.meizu_step41, R.drawable.meizu_step42, R.drawable.meizu_step43, R.drawable.meizu_step44, R.drawable.meizu_step45, R.drawable.meizu_step46, R.drawable.meizu_step47};
            final Integer[] array5 = {R.drawable.meizu_step51, R.drawable.meizu_step52};

            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            List<Integer> asList5 = Arrays.asList(array5);
            ArrayList<Integer> arrayList5 = new ArrayList<Integer>(asList5);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);
            gifIdList.add(arrayList5);

        }else if(brand.toLowerCase().contains("samsung")){
            // Sixth branch: 4 groups of 4, 4, 4 and 3 ids.
            phoneBrand = getResources().getString(R.string.mobile_brand_samsung);
            stepTitle = getResources().getStringArray(R.array.samsung_step);
            stepContent = getResources().getStringArray(R.array.samsung_step_desc);

            final Integer[] array1 = {R.drawable.samsung_step11, R.drawable.samsung_step12, R.drawable.samsung_step13, R.drawable.samsung_step14};
            final Integer[] array2 = {R.drawable.samsung_step21, R.drawable.samsung_step22, R.drawable.samsung_step23, R.drawable.samsung_step24};
            final Integer[] array3 = {R.drawable.samsung_step31, R.drawable.samsung_step32, R.drawable.samsung_step33, R.drawable.samsung_step34};
            final Integer[] array4 = {R.drawable.samsung_step41, R.drawable.samsung_step42, R.drawable.samsung_step43};
            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);

        }else if(brand.toLowerCase().contains("360")){
            // Reached by any input containing these three digits that matched no earlier branch; 5
            // groups of 5, 5, 5, 4 and 2 ids.
            phoneBrand = getResources().getString(R.string.mobile_brand_360);
            stepTitle = getResources().getStringArray(R.array.s360_step);
            stepContent = getResources().getStringArray(R.array.s360_step_desc);

            final Integer[] array1 = {R.drawable.s360_step11, R.drawable.s360_step12, R.drawable.s360_step13, R.drawable.s360_step14, R.drawable.s360_step15};
            final Integer[] array2 = {R.drawable.s360_step21, R.drawable.s360_step22, R.drawable.s360_step23, R.drawable.s360_step24, R.drawable.s360_step25};
            final Integer[] array3 = {R.drawable.s360_step31, R.drawable.s360_step32, R.drawable.s360_step33, R.drawable.s360_step34, R.drawable.s360_step35};
            final Integer[] array4 = {R.drawable.s360_step41, R.drawable.s360_step42, R.drawable.s360_step43, R.drawable.s360_step44};
            final Integer[] array5 = {R.drawable.s360_step51, R.drawable.s360_step52};
            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            List<Integer> asList5 = Arrays.asList(array5);
            ArrayList<Integer> arrayList5 = new ArrayList<Integer>(asList5);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);
            gifIdList.add(arrayList5);

        }else if(brand.toLowerCase().contains("gionee")){
            // Eighth branch: 4 groups of 4 ids each, 16 images.
            phoneBrand = getResources().getString(R.string.mobile_brand_gionee);
            stepTitle = getResources().getStringArray(R.array.gionee_step);
            stepContent = getResources().getStringArray(R.array.gionee_step_desc);

            final Integer[] array1 = {R.drawable.gionee_step11, R.drawable.gionee_step12, R.drawable.gionee_step13, R.drawable.gionee_step14};
            final Integer[] array2 = {R.drawable.gionee_step21, R.drawable.gionee_step22, R.drawable.gionee_step23, R.drawable.gionee_step24};
            final Integer[] array3 = {R.drawable.gionee_step31, R.drawable.gionee_step32, R.drawable.gionee_step33, R.drawable.gionee_step34};
            final Integer[] array4 = {R.drawable.gionee_step41, R.drawable.gionee_step42, R.drawable.gionee_step43, R.drawable.gionee_step44};
            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);

        }else if(brand.toLowerCase().contains("nubia")){
            // Last named branch: 5 groups of 4, 5, 7, 7 and 2 ids.
            phoneBrand = getResources().getString(R.string.mobile_brand_nubia);
            stepTitle = getResources().getStringArray(R.array.nubia_step);
            stepContent = getResources().getStringArray(R.array.nubia_step_desc);

            final Integer[] array1 = {R.drawable.nubia_step11, R.drawable.nubia_step12, R.drawable.nubia_step13, R.drawable.nubia_step14};
            final Integer[] array2 = {R.drawable.nubia_step21, R.drawable.nubia_step22, R.drawable.nubia_step23, R.drawable.nubia_step24, R.drawable.nubia_step25};
            final Integer[] array3 = {R.drawable.nubia_step31, R.drawable.nubia_step32, R.drawable.nubia_step33, R.drawable.nubia_step34, R.drawable.nubia_step35, R.drawable.nubia_step36, R.drawable.nubia_step37};
            final Integer[] array4 = {R.drawable.nubia_step41, R.drawable.nubia_step42, R.drawable.nubia_step43, R.drawable.nubia_step44, R.drawable.nubia_step45, R.drawable.nubia_step46,R.drawable.nubia_step47};
            final Integer[] array5 = {R.drawable.nubia_step51, R.drawable.nubia_step52};

            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            List<Integer> asList5 = Arrays.asList(array5);
            ArrayList<Integer> arrayList5 = new ArrayList<Integer>(asList5);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);
            gifIdList.add(arrayList5);

        }else{
            // Unknown manufacturers fall back to the Xiaomi guide
            phoneBrand = getResources().getString(R.string.mobile_brand_xiaomi);
            // Besides the steps, the fallback also sets the label to the second branch's brand
            // name, so the user sees which guide they got rather than their own manufacturer.
            stepTitle = getResources().getStringArray(R.array.xiaomi_step);
            stepContent = getResources().getStringArray(R.array.xiaomi_step_desc);
            final Integer[] array1 = {R.drawable.xiaomi_step11, R.drawable.xiaomi_step12, R.drawable.xiaomi_step13, R.drawable.xiaomi_step14};
            final Integer[] array2 = {R.drawable.xiaomi_step21, R.drawable.xiaomi_step22, R.drawable.xiaomi_step23, R.drawable.xiaomi_step24, R.drawable.xiaomi_step25};
            final Integer[] array3 = {R.drawable.xiaomi_step31, R.drawable.xiaomi_step32, R.drawable.xiaomi_step33, R.drawable.xiaomi_step34, R.drawable.xiaomi_step35, R.drawable.xiaomi_step36, R.drawable.xiaomi_step37};
            final Integer[] array4 = {R.drawable.xiaomi_step41, R.drawable.xiaomi_step42, R.drawable.xiaomi_step43, R.drawable.xiaomi_step44, R.drawable.xiaomi_step45,R.drawable.xiaomi_step46};
            final Integer[] array5 = {R.drawable.xiaomi_step51, R.drawable.xiaomi_step52, R.drawable.xiaomi_step53, R.drawable.xiaomi_step54, R.drawable.xiaomi_step55, R.drawable.xiaomi_step56};
            final Integer[] array6 = {R.drawable.xiaomi_step61, R.drawable.xiaomi_step62};

            List<Integer> asList1 = Arrays.asList(array1);
            ArrayList<Integer> arrayList1 = new ArrayList<Integer>(asList1);
            List<Integer> asList2 = Arrays.asList(array2);
            ArrayList<Integer> arrayList2 = new ArrayList<Integer>(asList2);
            List<Integer> asList3 = Arrays.asList(array3);
            ArrayList<Integer> arrayList3 = new ArrayList<Integer>(asList3);
            List<Integer> asList4 = Arrays.asList(array4);
            ArrayList<Integer> arrayList4 = new ArrayList<Integer>(asList4);
            List<Integer> asList5 = Arrays.asList(array5);
            ArrayList<Integer> arrayList5 = new ArrayList<Integer>(asList5);
            List<Integer> asList6 = Arrays.asList(array6);
            ArrayList<Integer> arrayList6 = new ArrayList<Integer>(asList6);

            gifIdList.add(arrayList1);
            gifIdList.add(arrayList2);
            gifIdList.add(arrayList3);
            gifIdList.add(arrayList4);
            gifIdList.add(arrayList5);
            gifIdList.add(arrayList6);

        }

        // The label shows the resolved guide's brand name from resources, not the raw input
        // string.
        phoneBrandText.setText(phoneBrand);
        // Creating the adapter only once keeps a single adapter bound to the list; later loads go
        // through updateData instead of replacing it.
        if (adapter == null) {
            // Titles, descriptions and image groups are passed as separate collections, so the
            // adapter relies on their step order lining up across all three.
            adapter = new PermissionGuideAdapter(PermissionManagerActivity.this,stepTitle, stepContent, gifIdList);
            permissionList.setAdapter(adapter);
        }else{
            // Refills the existing adapter in place with the newly chosen brand's data.
            adapter.updateData(stepTitle,stepContent,gifIdList);
        }

        // Runs after every load, so switching brands jumps back to the intent's row, for example
        // row 2 if the extra was 2, instead of keeping the current scroll.
        permissionList.setSelection(scrollPosition);
    }

    @Override
    protected void applyStatusBarColor() {
        // White is the colour used from API 23 onward, matching the white header set in initView.
        int color = getResources().getColor(R.color.white);
        // Below API 23 the app colour is used instead, because the platform flag for dark
        // status-bar icons exists only from API 23, and a white bar with light icons would be hard
        // to read.
        int defaultColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? getResources().getColor(R.color.roam_color) : color;
        // Colour is applied before light mode so the icon style is set on top of the chosen bar
        // colour.
        StatusBarUtil.setColor(this, defaultColor);
        StatusBarUtil.setLightMode(this);
    }
}
