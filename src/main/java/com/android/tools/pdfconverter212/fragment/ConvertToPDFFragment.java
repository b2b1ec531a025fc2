/*
 * Lists the signed-in account's converted PDF files and lets the user add new ones from a document
 * picked in the system file picker. getData pages FileModel rows from FileDatabase into a
 * ConverPDFAdapter and switches between the list and an empty view after each refresh, while
 * requestAd, when ScyhAccountLib allows ads, loads native ads into the same adapter. Both add
 * buttons show their choice dialog from inside the VipHelper.check callback. onActivityResult
 * converts the picked Word, text or HTML file into a new PDF and passes a FileModel for it to
 * AsyncTaskChuyenDoi. compositeDisposable is shared by the paging subscription, the adapter and
 * that task, and is cleared in onDestroyView.
 */
package com.android.tools.pdfconverter212.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.paging.LoadState;
import androidx.paging.LoadStates;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.rxjava2.PagingRx;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.module_ad.vip.VipHelper;
import cn.gz3create.module_manage.IModuleApplication;
import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.AsyncTaskChuyenDoi;
import com.android.tools.pdfconverter212.MyApplication;
import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.RealPathUtil;
import com.android.tools.pdfconverter212.activity.ScanActivity;
import com.android.tools.pdfconverter212.adapter.ConverPDFAdapter;
import com.android.tools.pdfconverter212.adapter.XLinearLayoutManager;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.model.DateTimeUtils;
import com.android.tools.pdfconverter212.utils.DensityUtil;
import com.android.tools.pdfconverter212.utils.FileUtil;
import com.android.tools.pdfconverter212.utils.OfficeUtil;
import com.ifmvo.togetherad.core.helper.AdHelperNativeExpress2;
import com.ifmvo.togetherad.core.listener.NativeExpress2Listener;
import com.ifmvo.togetherad.csj.provider.CsjProvider;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.snatik.storage.Storage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ConvertToPDFFragment extends Fragment {


    private static final String TAG = "ConvertToPDFFragment";

    /**
     * Handed to the adapter and to AsyncTaskChuyenDoi as well. onDestroyView calls clear rather
     * than dispose, so the same instance still accepts new subscriptions when the view is created
     * again.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private RecyclerView recyclerConvertPDF;

    private LinearLayout lnQuetDuLieu, lnTepTin, lnEmpty;

    private Activity mContext;

    /**
     * Holds the add dialog. The imgAdd path builds it once and reuses it, while the imgAddFile
     * path builds a new one on each click and stores it here.
     */
    private Dialog dialog;

    /**
     * Set when a refresh starts loading, so the empty-view check runs once when that refresh
     * finishes rather than on every NotLoading report.
     */
    private boolean isLoaded = false;

    /**
     * Non-cancelable wait dialog, created on the first successful conversion and reused after
     * that; AsyncTaskChuyenDoi receives it.
     */
    private Dialog dialogWait;

    private AdHelperNativeExpress2 adHelperNativeExpress2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_convert_pdf, container, false);

        recyclerConvertPDF = view.findViewById(R.id.recyclerConvertPDF);
        ImageView imageAdd = view.findViewById(R.id.imgAdd);
        lnEmpty = view.findViewById(R.id.lnEmpty);
        ImageView imageAddFile = view.findViewById(R.id.imgAddFile);
        ConverPDFAdapter adapter = new ConverPDFAdapter(getContext(), compositeDisposable);
        XLinearLayoutManager layoutManager = new XLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerConvertPDF.setLayoutManager(layoutManager);
        recyclerConvertPDF.setAdapter(adapter);

        recyclerConvertPDF.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // the add button is only shown while the list is not scrolling
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    imageAdd.setVisibility(View.VISIBLE);
                } else {
                    imageAdd.setVisibility(View.GONE);
                }
            }
        });
        // Both calls feed the same adapter: getData supplies the file pages and requestAd hands it
        // ad objects through setAdObjects.
        getData(adapter);
        requestAd(adapter);

        imageAdd.setOnClickListener(v -> {
            VipHelper vipHelper = new VipHelper();
            vipHelper.check(requireActivity(), (IModuleApplication) MyApplication.getContext(), () -> {
                // The dialog and its two row listeners are created only on the first click from
                // this button; later clicks just show it again.
                if (dialog == null) {
                    dialog = new Dialog(requireActivity());
                    dialog.setContentView(R.layout.item_add);
                    lnQuetDuLieu = dialog.findViewById(R.id.lnQuetDuLieu);
                    lnTepTin = dialog.findViewById(R.id.lnTepTin);
                    lnQuetDuLieu.setOnClickListener(v1 -> {
                        quetDuLieu();
                    });
                    lnTepTin.setOnClickListener(v12 -> {
                        tepTinTrongThietBi();
                    });
                }
                dialog.show();
            });

        });

        imageAddFile.setOnClickListener(v -> {
            VipHelper vipHelper = new VipHelper();
            vipHelper.check(requireActivity(), (IModuleApplication) MyApplication.getContext(), () -> {
                // A fresh dialog with fresh listeners is built on every click and replaces
                // whatever dialog the field held.
                dialog = new Dialog(requireActivity());
                dialog.setContentView(R.layout.item_add);
                lnQuetDuLieu = dialog.findViewById(R.id.lnQuetDuLieu);
                lnTepTin = dialog.findViewById(R.id.lnTepTin);
                lnQuetDuLieu.setOnClickListener(v13 -> {
                    quetDuLieu();
                });
                lnTepTin.setOnClickListener(v14 -> {
                    tepTinTrongThietBi();
                });
                dialog.show();
            });

        });
        return view;
    }



    private void getData(ConverPDFAdapter adapter) {
        // Pages hold 20 items. The factory runs for each new paging source, so the account id is
        // read again whenever the source is rebuilt, and an empty id falls back to a fixed
        // placeholder id.
        Pager<Integer, FileModel> mPager = new Pager<>(new PagingConfig(20), () -> {
            String accountId = ScyhAccountLib.getInstance().getLoginAccountId();
            if (TextUtils.isEmpty(accountId)) {
                accountId = "游客";
            }
            return FileDatabase.getInstance().fileDao().getFilePDFByAccount(accountId, FileDatabase.isSortByName());
        });
        // The Flowable is subscribed on the io scheduler and delivered on the main thread.
        // submitData is tied to the fragment's lifecycle, and the subscription ends when
        // compositeDisposable is cleared.
        compositeDisposable.add(PagingRx.getFlowable(mPager).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pagingData -> {
            adapter.submitData(getLifecycle(), pagingData);
        }, throwable -> {
            Log.e(TAG, "setData: ", throwable);
        }));

        // For example, a refresh reports Loading, which sets isLoaded, and then NotLoading, which
        // clears it and shows lnEmpty if the adapter holds 0 items or the list otherwise.
        adapter.addLoadStateListener(combinedLoadStates -> {
            LoadStates source = combinedLoadStates.getSource();

            if (source.getRefresh() instanceof LoadState.Loading) {
                isLoaded = true;
            } else if (source.getRefresh() instanceof LoadState.NotLoading && isLoaded) {
                isLoaded = false;
                if (adapter.getItemCount() <= 0) {
                    lnEmpty.setVisibility(View.VISIBLE);
                    recyclerConvertPDF.setVisibility(View.GONE);
                } else {
                    lnEmpty.setVisibility(View.GONE);
                    recyclerConvertPDF.setVisibility(View.VISIBLE);
                }
            }

            // The listener has a Kotlin Unit-returning function type, so Java code returns null.
            return null;
        });
    }

    private void requestAd(ConverPDFAdapter adapter) {
        if (!ScyhAccountLib.getInstance().isShowAd()) {
            return;
        }
        // The ad width is the value from getScreenWidthDb minus 16, so 360 gives 344.
        int adsWidth = DensityUtil.getScreenWidthDb(requireContext()) - 16;
        CsjProvider.NativeExpress.INSTANCE.setExpressViewAcceptedSize(adsWidth, 0);

        if (adHelperNativeExpress2 == null) {
            // Created once per fragment instance, with a request for 3 ads under the given key.
            adHelperNativeExpress2 = new AdHelperNativeExpress2(requireActivity(), "ad_native_express2_simple", 3);
        }

        adHelperNativeExpress2.getExpress2List(new NativeExpress2Listener() {
            @Override
            public void onAdStartRequest(@NonNull String adId) {

            }

            @Override
            public void onAdLoaded(@NonNull String adId, @NonNull List<?> expressAdList) {
                // Errors from setAdObjects, or from requireActivity if the fragment has been
                // detached by the time the ad arrives, are logged and not rethrown.
                try {
                    adapter.setAdObjects(expressAdList, requireActivity());
                } catch (Exception e) {
                    Log.e(TAG, "onAdLoaded: ", e);
                }
            }

            @Override
            public void onAdFailed(@NonNull String adId, @NonNull String error) {

            }

            @Override
            public void onAdFailedAll(@NonNull String adId) {
                Log.e(TAG, "onAdFailedAll: " + adId);
                //所有广告加载失败
            }
        });
    }

    private void tepTinTrongThietBi() {
        // The wildcard type together with EXTRA_MIME_TYPES limits the picker to .doc, .docx, plain
        // text and HTML documents.
        String[] mimeTypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain", "text/html"};
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The request code 10101 is the one onActivityResult checks for.
        startActivityForResult(Intent.createChooser(intent, "Select a PDF "), 10101);
    }

    private void quetDuLieu() {
        Intent intent = new Intent(getContext(), ScanActivity.class);
        // The add dialog is closed before the scan screen opens so it is not still showing when
        // the user returns.
        if (dialog != null)
            dialog.cancel();
        requireActivity().startActivity(intent);
    }


    /**
     * Reads the stream line by line with the default charset and ends every line with "\n", so
     * "a\r\nb" becomes "a\nb\n" and an empty stream gives "". Closing the reader also closes the
     * stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (requestCode == 10101 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The picked Uri is resolved to a file path; if there is none, the method returns
            // without a toast.
            String path = RealPathUtil.getPath(getActivity(), uri);
            if (path == null) {
                return;
            }
            File directory = FileUtil.getRootDirectory(requireContext());
            if (directory == null) {
                Toast.makeText(requireContext(), "创建文件夹失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // true shows the failure toast instead of saving the file
            boolean failed = true;
            // The output is named from the current time in milliseconds and placed in the app's
            // root directory, so each conversion writes a new file.
            File pdf = new File(directory, System.currentTimeMillis() + ".pdf");
            // Types are matched by substring anywhere in the path, in the order doc, txt, html.
            // Every ".docx" path already contains ".doc", and a folder name containing one of
            // these strings also decides the branch.
            if (path.contains(".doc") || path.contains(".docx")) {
                try {
                    // doc2Html is given the output directory with a trailing separator. A null
                    // result returns without a toast.
                    String html = OfficeUtil.doc2Html(path, directory.getAbsolutePath() + File.separator);
                    if (html == null) {
                        return;
                    }
                    // failed takes the boolean htmlToPdf returns as it is; if an exception is
                    // thrown, failed stays true.
                    failed = OfficeUtil.htmlToPdf(html, pdf.getAbsolutePath());

                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
            } else if (path.contains(".txt")) {
                // The whole text file is read into one string and written as a single paragraph.
                Storage storage = new Storage(getActivity());
                String html = storage.readTextFile(path);
                Document document = new Document();
                try {
                    PdfWriter.getInstance(document, new FileOutputStream(pdf));
                    // Open to write
                    document.open();
                    // Get the font function
                    BaseFont bfChinese = BaseFont.createFont("assets/SIMYOU.TTF", BaseFont.IDENTITY_H, false);
                    // The font comes from the SIMYOU.TTF asset with IDENTITY_H encoding at 16
                    // points. failed is cleared only after the document closes without an
                    // exception.
                    Font FontChinese = new Font(bfChinese, 16, Font.NORMAL);
                    // Add content
                    document.add(new Paragraph(html, FontChinese));
                    // Close the document
                    document.close();
                    failed = false;
                } catch (DocumentException | IOException e) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
            } else if (path.contains(".html")) {
                Storage storage = new Storage(getActivity());
                String html = storage.readTextFile(path);
                // HTML files skip doc2Html and go straight to htmlToPdf, with failed set the same
                // way as in the Word branch.
                failed = OfficeUtil.htmlToPdf(html, pdf.getAbsolutePath());
            } else {
                // No converter for this type: nothing is written, so it fails.
                failed = true;
            }
            if (!failed) {
                if (dialogWait == null) {
                    dialogWait = new Dialog(requireActivity());
                    dialogWait.setContentView(R.layout.dialog_chuyendoi);
                    dialogWait.setCancelable(false);
                }
                dialogWait.show();

                String link = pdf.getPath();
                String name = pdf.getName();
                // Size is in whole kilobytes using integer division, so a 5000-byte file gives "4"
                // and anything under 1024 bytes gives "0".
                String size = String.valueOf(pdf.length() / 1024);
                FileModel fileModel = new FileModel();
                fileModel.setLink(link);
                fileModel.setLinkUpdate(link);
                fileModel.setName(name);
                fileModel.setDateCreate(DateTimeUtils.dateHere());
                fileModel.setSize(size);
                // The wait dialog is already showing here, and AsyncTaskChuyenDoi takes over the
                // FileModel and the shared disposables.
                new AsyncTaskChuyenDoi(getActivity(), dialogWait, fileModel, compositeDisposable).execute();
            } else {
                Toast.makeText(requireContext(), "抱歉，转换失败了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the paging subscription and anything else added to the shared container before the
        // views go away.
        compositeDisposable.clear();
        if (adHelperNativeExpress2 != null) {
            adHelperNativeExpress2.destroyAllExpress2Ad();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (dialogWait != null) {
            dialogWait.dismiss();
        }
    }
}
