/*
 * Shows four tool buttons that each open a different PDF activity. When ScyhAccountLib allows ads,
 * it also requests one native express ad and renders the first one loaded into adContainer. The
 * ad's exposure and clicks are reported back to ScyhAccountLib.
 */
package com.android.tools.pdfconverter212.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.gz3create.module_ad.template.NativeExpress2TemplateSimple;
import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.activity.CatTepActivity;
import com.android.tools.pdfconverter212.activity.ChosePDFFileActivity;
import com.android.tools.pdfconverter212.activity.RotatePDFActivity;
import com.android.tools.pdfconverter212.activity.ZipPdfActivity;
import com.android.tools.pdfconverter212.utils.DensityUtil;
import com.ifmvo.togetherad.core.helper.AdHelperNativeExpress2;
import com.ifmvo.togetherad.core.listener.NativeExpress2Listener;
import com.ifmvo.togetherad.core.listener.NativeExpress2ViewListener;
import com.ifmvo.togetherad.csj.provider.CsjProvider;

import java.util.List;

/**
 * The fragment itself is the click listener for all four buttons, and onClick tells them apart by
 * view id.
 */
public class PDFToolFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PDFToolFragment";

    private AdHelperNativeExpress2 adHelperNativeExpress2;

    /**
     * Assigned in onCreateView, which runs before onViewCreated starts the ad request, so it is
     * set by the time an ad loads.
     */
    private FrameLayout adContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_tool, container, false);

        ImageView imageCatTep = view.findViewById(R.id.imgCatTep);
        ImageView imageZip = view.findViewById(R.id.imgZip);
        ImageView imageGhepTep = view.findViewById(R.id.imgGhepTep);
        ImageView imageXoayTep = view.findViewById(R.id.imgXoayTep);
        adContainer = view.findViewById(R.id.adContainer);

        imageCatTep.setOnClickListener(this);
        imageZip.setOnClickListener(this);
        imageGhepTep.setOnClickListener(this);
        imageXoayTep.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only once the view and adContainer exist.
        requestAd();
    }

    private void requestAd() {
        if (!ScyhAccountLib.getInstance().isShowAd()) {
            return;
        }
        // The full screen width is used with no margin subtracted.
        int adsWidth = DensityUtil.getScreenWidthDb(requireContext());
        CsjProvider.NativeExpress.INSTANCE.setExpressViewAcceptedSize(adsWidth, 0);

        if (adHelperNativeExpress2 == null) {
            // Only 1 ad is requested, matching the single container.
            adHelperNativeExpress2 = new AdHelperNativeExpress2(requireActivity(), "ad_native_express2_simple", 1);
        }
        adHelperNativeExpress2.getExpress2List(new NativeExpress2Listener() {
            @Override
            public void onAdStartRequest(@NonNull String adId) {

            }

            @Override
            public void onAdLoaded(@NonNull String adId, @NonNull List<?> expressAdList) {
                try {

                    // Only the first ad in the list is shown. An empty list or a detached fragment
                    // throws here, and the catch below logs it.
                    AdHelperNativeExpress2.Companion.show(requireActivity(), expressAdList.get(0), adContainer, new NativeExpress2TemplateSimple(), new NativeExpress2ViewListener() {
                        @Override
                        public void onAdExposed(@NonNull String adId) {
                            // Exposure and click are reported with the code pairs 5,1 and 5,2.
                            ScyhAccountLib.getInstance().advReport(adId, 5, 1);
                        }

                        @Override
                        public void onAdClicked(@NonNull String adId) {
                            ScyhAccountLib.getInstance().advReport(adId, 5, 2);
                        }

                        @Override
                        public void onAdClose(@NonNull String adId) {

                        }

                        @Override
                        public void onAdRenderSuccess(@NonNull String adId) {

                        }

                        @Override
                        public void onAdRenderFailed(@NonNull String adId) {

                        }
                    });

                } catch (Exception e) {
                    Log.e(TAG, "onAdLoaded: ", e);
                }
            }

            @Override
            public void onAdFailed(@NonNull String adId, @NonNull String error) {

            }

            @Override
            public void onAdFailedAll(@NonNull String adId) {
                // When every source fails, the error is only logged and adContainer stays empty.
                Log.e(TAG, "onAdFailedAll: " + adId);
                //所有广告加载失败
            }
        });
    }

    @Override
    public void onClick(View v) {
        // An id that matches none of the four buttons does nothing.
        int id = v.getId();
        if (id == R.id.imgCatTep) {
            requireActivity().startActivity(new Intent(getContext(), CatTepActivity.class));
        } else if (id == R.id.imgZip) {
            requireActivity().startActivity(new Intent(getContext(), ZipPdfActivity.class));
        } else if (id == R.id.imgGhepTep) {
            requireActivity().startActivity(new Intent(getContext(), ChosePDFFileActivity.class));
        } else if (id == R.id.imgXoayTep) {
            requireActivity().startActivity(new Intent(getContext(), RotatePDFActivity.class));
        }
    }
}
