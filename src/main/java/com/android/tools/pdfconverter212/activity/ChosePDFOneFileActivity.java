/*
 * Lists the signed-in account's PDF rows in a paged, single-select list that CatTepActivity opens
 * for a result. When ads are enabled, native express ads are requested and handed to the same
 * adapter once they load. The paging subscription and the ad helper are both released in
 * onDestroy.
 */
package com.android.tools.pdfconverter212.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.rxjava2.PagingRx;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.adapter.OneSelectPDFFileAdapter;
import com.android.tools.pdfconverter212.adapter.XLinearLayoutManager;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.utils.DensityUtil;
import com.ifmvo.togetherad.core.helper.AdHelperNativeExpress2;
import com.ifmvo.togetherad.core.listener.NativeExpress2Listener;
import com.ifmvo.togetherad.csj.provider.CsjProvider;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChosePDFOneFileActivity extends MyBaseActivityWithAds implements View.OnClickListener {

    private static final String TAG = "ChosePDFOneFileActivity";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_pdf_one);
        RecyclerView pdfList = findViewById(R.id.pdf_list);
        ImageView imgBack = findViewById(R.id.imgBack);

        XLinearLayoutManager myLayoutManager = new XLinearLayoutManager(this);
        OneSelectPDFFileAdapter adapter = new OneSelectPDFFileAdapter(this);

        pdfList.setLayoutManager(myLayoutManager);
        pdfList.setAdapter(adapter);
        addList(adapter);
        requestAd(adapter);
        imgBack.setOnClickListener(this);
    }

    private void addList(OneSelectPDFFileAdapter adapter) {
        // Loads twenty rows per page. The factory runs again for each new source, re-reading the
        // login and the sort flag, and uses a fixed guest key when no one is logged in.
        Pager<Integer, FileModel> pagers = new Pager<>(new PagingConfig(20), () -> {
            String acc = ScyhAccountLib.getInstance().getLoginAccountId();
            return FileDatabase.getInstance().fileDao().getFilePDFByAccount(TextUtils.isEmpty(acc) ? "游客" : acc, FileDatabase.isSortByName());
        });
        Flowable<PagingData<FileModel>> flowable = PagingRx.getFlowable(pagers);
        // Query work runs on an io thread, and pages reach the adapter on the main thread, bound
        // to this activity's lifecycle.
        compositeDisposable.add(flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> adapter.submitData(getLifecycle(), file), e -> Log.e(TAG, "setData: ", e)));
    }

    /**
     * Created on the first ad request and reused after that. It stays null when ads are off, which
     * onDestroy checks before using it.
     */
    private AdHelperNativeExpress2 adHelperNativeExpress2;

    private void requestAd(OneSelectPDFFileAdapter adapter) {
        // When the account library reports that ads are off, nothing is requested and the list
        // shows only files.
        if (!ScyhAccountLib.getInstance().isShowAd()) return;
        // Ad views are sized to the screen width before the request is made.
        CsjProvider.NativeExpress.INSTANCE.setExpressViewAcceptedSize(DensityUtil.getScreenWidthDb(this), 0f);
        if (adHelperNativeExpress2 == null) {
            adHelperNativeExpress2 = new AdHelperNativeExpress2(this, "ad_native_express2_simple", 3);
        }
        // Only onAdLoaded and onAdFailedAll do anything; the other callbacks are empty.
        adHelperNativeExpress2.getExpress2List(new NativeExpress2Listener() {
            @Override
            public void onAdStartRequest(@NonNull String s) {

            }

            @Override
            public void onAdFailed(@NonNull String s, @androidx.annotation.Nullable String s1) {

            }

            @Override
            public void onAdFailedAll(@NonNull String s) {
                Log.e(TAG, "onAdFailedAll: " + s);
            }

            @Override
            public void onAdLoaded(@NonNull String s, @NonNull List<?> list) {
                try {
                    // If the adapter throws while taking the ads, the error is logged and the file
                    // list stays usable.
                    adapter.setAdObjects(list, ChosePDFOneFileActivity.this);
                } catch (Exception e) {
                    Log.e(TAG, "onAdLoaded: ", e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
        // Releases the loaded ads along with the list subscription.
        if (adHelperNativeExpress2 != null) adHelperNativeExpress2.destroyAllExpress2Ad();
    }
}
