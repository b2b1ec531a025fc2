/*
 * Lets the user pick a PDF record, choose a target format and output name, then convert it on a
 * background thread and store the result as a new database row. A paged list below shows the
 * account's non-PDF files and may carry native ads. The list's data comes from a Pager over the
 * file DAO and is pushed into the adapter on the main thread. The picker activity returns a record
 * id, which is loaded into fileModel; the convert dialog reads that record and the selected
 * format. Every Rx subscription goes into one CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package com.android.tools.pdfconverter212.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.rxjava2.PagingRx;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.activity.ChosePDFOneFileActivity;
import com.android.tools.pdfconverter212.adapter.ConverPDFAdapter;
import com.android.tools.pdfconverter212.adapter.SpinnerAdapter;
import com.android.tools.pdfconverter212.adapter.XLinearLayoutManager;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.utils.DensityUtil;
import com.android.tools.pdfconverter212.utils.OfficeUtil;
import com.ifmvo.togetherad.core.helper.AdHelperNativeExpress2;
import com.ifmvo.togetherad.core.listener.NativeExpress2Listener;
import com.ifmvo.togetherad.csj.provider.CsjProvider;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ConvertFromPDFFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ConvertFromPDFFragment";
    private Spinner spinner;
    /**
     * Holds the four format labels in spinner order; sDinhDang holds the label currently selected,
     * which is lowercased and used as the output extension.
     */
    private List<String> listDinhDang;
    private String sDinhDang;

    private Dialog dialog;

    private TextView edtTapTinDauRa;

    /**
     * Stays null until the picker returns and the database lookup finishes; the OK handler does
     * nothing while it is null.
     */
    private FileModel fileModel;
    private TextView txtFileName;

    private RecyclerView recyclerView;

    private ConverPDFAdapter adapter;

    private LinearLayout lnDangXuLy;

    private TextView txtChuyenDoiNgay;
    /**
     * Holds the list, insert and lookup subscriptions; clear() disposes them but leaves the
     * container usable if the view is created again.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private AdHelperNativeExpress2 adHelperNativeExpress2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_from_pdf, container, false);
        spinner = root.findViewById(R.id.spinner);
        listDinhDang = new ArrayList<String>();
        // The spinner must already be assigned, because addList sets its adapter.
        addList();
        TextView btnChooseFile = root.findViewById(R.id.btnChonTep);
        txtFileName = root.findViewById(R.id.txtFileName);
        txtChuyenDoiNgay = root.findViewById(R.id.txtChuyenDoiNgay);
        lnDangXuLy = root.findViewById(R.id.lnDangXuLy);

        txtChuyenDoiNgay.setOnClickListener(this);
        btnChooseFile.setOnClickListener(this);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes into listDinhDang, so the spinner items and the list must
                // stay in the same order.
                sDinhDang = listDinhDang.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return root;
    }

    private void addList() {
        listDinhDang.add(getResources().getString(R.string.DOCX));
        listDinhDang.add(getResources().getString(R.string.DOC));
        listDinhDang.add(getResources().getString(R.string.RTF));
        listDinhDang.add(getResources().getString(R.string.TXT));
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext(),
                R.layout.item_spinner, listDinhDang);
        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.id_stickynavlayout_recyclerView);
        adapter = new ConverPDFAdapter(getContext(), compositeDisposable);
        XLinearLayoutManager layoutManager = new XLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Uses a page size of 20. Paging calls the factory lambda each time it needs a new source,
        // so the account id and sort order are read again on each refresh. TextUtils.isEmpty sends
        // both null and "" to the guest value.
        Pager<Integer, FileModel> pager = new Pager<Integer, FileModel>(
                new PagingConfig(20),
                () -> {
                    String id = ScyhAccountLib.getInstance().getLoginAccountId();
                    return FileDatabase.getInstance().fileDao().getNotPdfFiles(TextUtils.isEmpty(id) ? "游客" : id, FileDatabase.isSortByName());
                }
        );
        Flowable<PagingData<FileModel>> flowable = PagingRx.getFlowable(pager);
        final Disposable disposable = flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> adapter.submitData(getLifecycle(), data), throwable -> {
                    Log.e(TAG, "setData: ", throwable);
                });
        compositeDisposable.add(disposable);
        // Called after the adapter exists, because loaded ads are handed to that adapter.
        requestAd(adapter);
    }

    private void requestAd(ConverPDFAdapter adapter) {
        // Does nothing when the account library reports that ads should not show.
        if (!ScyhAccountLib.getInstance().isShowAd()) return;
        //设置广告View的大小
        CsjProvider.NativeExpress.INSTANCE.setExpressViewAcceptedSize(DensityUtil.getScreenWidthDb(requireContext()) - 16, 0f);
        // The helper is created once and reused across calls; onDestroyView destroys its ads.
        if (adHelperNativeExpress2 == null) {
            adHelperNativeExpress2 = new AdHelperNativeExpress2(requireActivity(), "ad_native_express2_simple", 3);
        }
        adHelperNativeExpress2.getExpress2List(new NativeExpress2Listener() {
            @Override
            public void onAdLoaded(@androidx.annotation.NonNull String s, @androidx.annotation.NonNull List<?> list) {
                try {
                    // requireActivity throws if the callback arrives after the fragment has
                    // detached, so the catch keeps a late ad load from crashing.
                    adapter.setAdObjects(list, requireActivity());
                } catch (Exception e) {
                    Log.e(TAG, "onAdLoaded: ", e);
                }
            }

            @Override
            public void onAdFailedAll(@androidx.annotation.NonNull String s) {
                Log.e(TAG, "onAdFailedAll: " + s);
            }

            @Override
            public void onAdFailed(@androidx.annotation.NonNull String s, @androidx.annotation.NonNull String s1) {
            }

            @Override
            public void onAdStartRequest(@androidx.annotation.NonNull String s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChonTep: {
                Intent intent = new Intent(getContext(), ChosePDFOneFileActivity.class);
                // Request code 1212 is what onActivityResult checks to recognise the picker's
                // reply.
                startActivityForResult(intent, 1212);
            }
            break;
            case R.id.txtChuyenDoiNgay: {
                if (txtFileName.getText().equals(getResources().getString(R.string.k_co_tep_dc_chon))) {
                    Toast.makeText(getContext(), getResources().getString(R.string.chua_chon_pdf),
                            Toast.LENGTH_LONG).show();
                } else {
                    // One Dialog is reused, but its content view and listeners are rebuilt on
                    // every open, so the views found below are always fresh.
                    if (dialog == null) {
                        dialog = new Dialog(getActivity());
                    }
                    dialog.setContentView(R.layout.dialog_taptindaura);
                    TextView txtHuy = dialog.findViewById(R.id.txtHuy);
                    TextView txtOK = dialog.findViewById(R.id.txtOK);
                    edtTapTinDauRa = dialog.findViewById(R.id.edtTapTinDauRa);
                    CheckBox cbGiongTapTinDauRa = dialog.findViewById(R.id.cbGiongTapTinDauRa);


                    txtHuy.setOnClickListener(view -> {
                        dialog.dismiss();
                        dialog.cancel();
                    });
                    // When checked, the output name is the input file name without its extension
                    cbGiongTapTinDauRa.setOnCheckedChangeListener((compoundButton, b) -> {
                        if (b) {
                            if (fileModel != null) {
                                String s = fileModel.getName();
                                // For example, "report.pdf" becomes "report".
                                edtTapTinDauRa.setText(s.substring(0, s.lastIndexOf(".")));
                            } else {
                                edtTapTinDauRa.setText("");
                            }
                        } else {
                            edtTapTinDauRa.setText("");
                        }
                    });

                    txtOK.setOnClickListener(view -> {
                        String sName = edtTapTinDauRa.getText().toString();

                        // Checks run in this order: a dot, a slash, no record loaded, an empty
                        // name, then length. For example, "abc" gets the too-short message, and
                        // "abcd" with the label DOCX becomes "abcd.docx".
                        if (sName.contains(".")) {
                            Toast.makeText(requireContext(), "后缀会自动生成，无需带后缀", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (sName.contains("/")) {
                            Toast.makeText(requireContext(), "文件名不能包含 /", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Returns without any message when no PDF has been loaded yet.
                        if (fileModel == null) return;
                        if (!sName.isEmpty()) {
                            if (sName.length() > 3) {
                                dialog.cancel();
                                sName += "." + sDinhDang.toLowerCase();
                                // The new name is set on the loaded record itself, and the copy
                                // below takes the name from it; this record is not written back
                                // here.
                                fileModel.setName(sName);
                                // Shows the progress view and hides the convert button so the user
                                // cannot start a second conversion while one is running.
                                lnDangXuLy.setVisibility(View.VISIBLE);
                                txtChuyenDoiNgay.setVisibility(View.GONE);
                                // The conversion runs on a plain thread so the main thread is not
                                // blocked; UI changes on failure are posted back through
                                // lnDangXuLy.
                                new Thread(() -> {
                                    // The copy gets a new UUID, so the insert adds a row instead
                                    // of replacing the PDF record; a null result from PdfToXX
                                    // counts as failure.
                                    final FileModel converted = fileModel == null ? null : OfficeUtil.PdfToXX(new FileModel(fileModel));
                                    if (converted == null) {
                                        lnDangXuLy.post(() -> {
                                            Toast.makeText(requireContext(), "转换失败了", Toast.LENGTH_SHORT).show();
                                            lnDangXuLy.setVisibility(View.GONE);
                                            txtChuyenDoiNgay.setVisibility(View.VISIBLE);
                                        });
                                        return;
                                    }
                                    // The insert runs on the io scheduler, and the callbacks run
                                    // on the main thread. Success and error both restore the
                                    // convert button. On success, the list scrolls to the top
                                    // after 500 ms so the new row has time to reach the paged
                                    // list.
                                    final Disposable disposable = FileDatabase.getInstance().fileDao().insert(converted)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(() -> {
                                                lnDangXuLy.setVisibility(View.GONE);
                                                txtChuyenDoiNgay.setVisibility(View.VISIBLE);
                                                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 500);
                                            }, t -> {
                                                Log.e(TAG, "onClick: ", t);
                                                lnDangXuLy.setVisibility(View.GONE);
                                                txtChuyenDoiNgay.setVisibility(View.VISIBLE);
                                            });
                                    // This is added from the worker thread; CompositeDisposable
                                    // accepts adds from any thread.
                                    compositeDisposable.add(disposable);
                                }).start();
                            } else {
                                // Names of 1 to 3 characters end here, and the dialog stays open.
                                Toast.makeText(getContext(), getResources().getString(R.string.do_dai_bon),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.ten_file_k_dc_de_trong),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress view is reset on every resume, so the button shows again even if a
        // conversion thread is still running.
        lnDangXuLy.setVisibility(View.GONE);
        txtChuyenDoiNgay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This cancels pending database work and list updates tied to this view before the ads are
        // torn down.
        compositeDisposable.clear();
        if (adHelperNativeExpress2 != null) {
            //销毁接口广告
            adHelperNativeExpress2.destroyAllExpress2Ad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request with a successful result and data. It reads the "Id"
        // extra and loads that record on the io scheduler.
        if (requestCode == 1212 && resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra("Id");
            final Disposable disposable = FileDatabase.getInstance().fileDao().getDataById(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fileModel -> {
                        // The qualified this is needed because the lambda parameter has the same
                        // name as the field.
                        ConvertFromPDFFragment.this.fileModel = fileModel;
                        txtFileName.setText(fileModel.getName());
                    }, throwable -> {
                        Log.e(TAG, "onCreateView: ", throwable);
                    });
            compositeDisposable.add(disposable);
        }
    }
}
