/*
 * Paged list of stored file records, each shown with an icon chosen from its filename suffix.
 * Tapping a row opens it in the PDF viewer. The menu icon opens a settings dialog whose entries
 * show details, open the file, rename it, delete it, or share it. The dialogs and the views taken
 * from them are adapter fields shared by all rows; each menu tap rebuilds their content and
 * rewires their listeners for the tapped record. Database work runs on an io thread with results
 * on the main thread, and its subscriptions are added to the caller's CompositeDisposable.
 */
package com.android.tools.pdfconverter212.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.module_ad.adapter.AdPagingAdapter;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.activity.OpenPDFFileActivity;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.utils.OpenFileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

public class ConverPDFAdapter extends AdPagingAdapter<FileModel> {
    private static final String TAG = "ConverPDFAdapter";
    private final Context context;

    /**
     * Supplied by the caller and only added to here, so disposing it when the screen closes is the
     * caller's job.
     */
    private final CompositeDisposable compositeDisposable;

    /**
     * One instance each for the whole adapter. dialog, dialogDelete and dialogReName are created
     * on first use and reused afterwards, while dialog_chitiet is created anew on every menu tap.
     */
    private Dialog dialog, dialog_chitiet, dialogReName, dialogDelete;

    /**
     * Reassigned on each menu tap to the views of the freshly set dialog content, so they always
     * refer to the most recently tapped row's dialog.
     */
    private LinearLayout lnChiTiet, lnSuaTen, lnMoTepTin, lnShareFile, lnXoa;
    private TextView mTxtOKChiTiet, mTxtOkSuaTen, mTxtHuySuaTen, txtFileName, txtSize, txtViTriLuuTru, txtSuaLanCuoi;
    private EditText edtSuaTen;

    public ConverPDFAdapter(Context context, CompositeDisposable compositeDisposable) {
        super(new MyComparator());
        this.context = context;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    protected RecyclerView.ViewHolder setOthersViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_convert_pdf, parent, false);
        return new ViewHolderConvertPDF(view);
    }

    @Override
    protected void onBindOthersViewHolder(FileModel model, RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderConvertPDF) holder).txtFileName.setText(model.getName());
        ((ViewHolderConvertPDF) holder).txtDateCreate.setText(model.getDateCreate());
        if (model.getName() != null) {
            // The suffixes are matched without a leading dot. For example, "a.docx" does not end
            // with "doc", so only the docx branch matches it. A name that matches none of the
            // suffixes gets no setImageResource call here.
            if (model.getName().endsWith("pdf")) {
                ((ViewHolderConvertPDF) holder).imgConvert.setImageResource(R.drawable.ic_pdf);
            } else if (model.getName().endsWith("docx")) {
                ((ViewHolderConvertPDF) holder).imgConvert.setImageResource(R.drawable.ic_docx);
            } else if (model.getName().endsWith("doc")) {
                ((ViewHolderConvertPDF) holder).imgConvert.setImageResource(R.drawable.ic_doc);
            } else if (model.getName().endsWith("rtf")) {
                ((ViewHolderConvertPDF) holder).imgConvert.setImageResource(R.drawable.ic_rtf);
            } else if (model.getName().endsWith("pptx")) {
                ((ViewHolderConvertPDF) holder).imgConvert.setImageResource(R.drawable.ic_ppt);
            } else if (model.getName().endsWith("html")) {
                ((ViewHolderConvertPDF) holder).imgConvert.setImageResource(R.drawable.ic_mhtml);
            } else if (model.getName().endsWith("txt")) {
                ((ViewHolderConvertPDF) holder).imgConvert.setImageResource(R.drawable.ic_txt);
            }
        }
        // Captured at bind time and used by every handler below. Rename compares against this path
        // and restores it on failure.
        final String link = model.getLink();

        ((ViewHolderConvertPDF) holder).imgChucNang.setOnClickListener(
                v -> {
                    if (dialog == null) {
                        dialog = new Dialog(context);
                    }
                    // setContentView inflates fresh views on each tap. That is why the lookups and
                    // listener wiring below must follow it every time.
                    dialog.setContentView(R.layout.dialog_setting_file);
                    lnChiTiet = dialog.findViewById(R.id.lnChiTiet);
                    lnSuaTen = dialog.findViewById(R.id.lnSuaTen);
                    lnMoTepTin = dialog.findViewById(R.id.lnMoTepTin);
                    lnXoa = dialog.findViewById(R.id.lnXoa);
                    lnShareFile = dialog.findViewById(R.id.lnShareFile);

                    // Filled with this record's name, path, date and size before it is shown, so
                    // opening details later shows the values as they were at this tap.
                    dialog_chitiet = new Dialog(context);
                    dialog_chitiet.setContentView(R.layout.item_chitiet_info);
                    mTxtOKChiTiet = dialog_chitiet.findViewById(R.id.txtOK);

                    txtFileName = dialog_chitiet.findViewById(R.id.txtFileName);
                    txtSize = dialog_chitiet.findViewById(R.id.txtSize);
                    txtViTriLuuTru = dialog_chitiet.findViewById(R.id.txtViTriLuuTru);
                    txtSuaLanCuoi = dialog_chitiet.findViewById(R.id.txtSuaLanCuoi);

                    txtFileName.setText(model.getName());
                    txtViTriLuuTru.setText(model.getLink());
                    txtSuaLanCuoi.setText(model.getDateCreate());

                    File file = new File(link);
                    // A missing file has length 0. Integer division gives whole KB, so 1530 bytes
                    // shows as "1" immediately followed by the kb string.
                    long size = file.length() / 1024;
                    txtSize.setText(String.format(Locale.CHINA, "%d%s", size, context.getResources().getString(R.string.kb)));

                    lnChiTiet.setOnClickListener(
                            v_chitiet -> dialog_chitiet.show()
                    );


                    lnMoTepTin.setOnClickListener(
                            v_motep -> {
                                // Any name containing ".pdf" opens in the in-app viewer with its
                                // link, id and name. Any other file goes to OpenFileUtils, and any
                                // exception it throws becomes a short toast plus a log entry
                                // instead of propagating.
                                if (model.getName().contains(".pdf")) {
                                    Intent i = new Intent(context, OpenPDFFileActivity.class);
                                    i.putExtra("Link", link);
                                    i.putExtra("id", model.getId());
                                    i.putExtra("name", model.getName());
                                    // If OpenPDFFileActivity is already in the task, CLEAR_TOP
                                    // removes the activities above it instead of stacking a new
                                    // copy on top.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(i);
                                } else {
                                    try {
                                        OpenFileUtils.INSTANCE.open(context, file.getAbsolutePath());
                                    } catch (Exception e) {
                                        Toast.makeText(context, "在系统中没有找到打开此类型文件的app", Toast.LENGTH_SHORT).show();
                                        Log.e(TAG, "onBindOthersViewHolder: ", e);
                                    }
                                }
                            }
                    );

                    lnXoa.setOnClickListener(
                            v_delete -> {
                                // The confirm dialog is reused, but each tap sets new content, so
                                // its two buttons are looked up and wired again.
                                if (dialogDelete == null) {
                                    dialogDelete = new Dialog(context);
                                }
                                dialogDelete.setContentView(R.layout.dialog_xoa);
                                dialogDelete.show();
                                TextView txtHuyXoa = dialogDelete.findViewById(R.id.txtHuyXoa);
                                TextView txtOKXoa = dialogDelete.findViewById(R.id.txtOKXoa);

                                txtHuyXoa.setOnClickListener(
                                        v1 -> {
                                            dialogDelete.cancel();
                                        }
                                );

                                txtOKXoa.setOnClickListener(
                                        v1 -> {
                                            // The file is removed from disk first. deleteFile
                                            // reports nothing back, so the database delete by id
                                            // runs either way.
                                            deleteFile(model.getLink());
                                            compositeDisposable.add(
                                                    FileDatabase.getInstance().fileDao().deleteById(model.getId())
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(
                                                                    () -> {
                                                                        // On success both the confirm dialog and the
                                                                        // settings dialog close. On error only the confirm
                                                                        // dialog closes, leaving the settings dialog open.
                                                                        dialogDelete.dismiss();
                                                                        dialog.dismiss();
                                                                        Toast.makeText(context, context.getResources().getString(R.string.xoa_thanh_cong), Toast.LENGTH_LONG).show();
                                                                    },
                                                                    throwable -> {
                                                                        dialogDelete.dismiss();
                                                                        Log.e(TAG, "onBindOthersViewHolder: ", throwable);
                                                                        Toast.makeText(context, context.getResources().getString(R.string.xoa_that_bai), Toast.LENGTH_LONG).show();
                                                                    }
                                                            )
                                            );
                                        }
                                );
                            }
                    );

                    mTxtOKChiTiet.setOnClickListener(
                            v3 -> {
                                dialog_chitiet.dismiss();
                                dialog_chitiet.cancel();
                            }
                    );

                    // The original name is kept to prefill the editor and to put the record back
                    // if the rename on disk fails.
                    final String name = model.getName();

                    lnSuaTen.setOnClickListener(
                            v32 -> {
                                if (dialogReName == null) {
                                    dialogReName = new Dialog(context);
                                }
                                dialogReName.setContentView(R.layout.item_suaten);
                                mTxtOkSuaTen = dialogReName.findViewById(R.id.txtOK);
                                mTxtHuySuaTen = dialogReName.findViewById(R.id.txtHuy);
                                mTxtHuySuaTen.setOnClickListener(
                                        v33 -> {
                                            dialogReName.dismiss();
                                            dialogReName.cancel();
                                        }
                                );

                                edtSuaTen = dialogReName.findViewById(R.id.edtSuaTen);
                                // The name must contain a dot: otherwise lastIndexOf returns -1
                                // and substring throws. For example, "report.v2.pdf" prefills
                                // "report.v2" and keeps ".pdf" as the tail.
                                edtSuaTen.setText(name.substring(0, name.lastIndexOf(".")));
                                final String tail = name.substring(name.lastIndexOf("."));
                                mTxtOkSuaTen.setOnClickListener(
                                        v321 -> {
                                            String str = edtSuaTen.getText().toString().trim();
                                            // Rejecting "." and "/" keeps the preserved extension
                                            // as the only suffix and keeps the file in its current
                                            // folder.
                                            if (str.contains(".") || str.contains("/")) {
                                                Toast.makeText(context, R.string.str_file_name_error, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Checks in order: an empty name shows one toast, and
                                            // a name under four characters shows another. For
                                            // example, "abc" is refused, while "abcd" becomes
                                            // "abcd.pdf".
                                            if (!str.isEmpty()) {
                                                if (str.length() >= 4) {

                                                    str = str + tail;
                                                    // The record is changed before the disk rename so
                                                    // the insert below writes the new name and link. The
                                                    // else branch undoes this if the rename fails.
                                                    model.setName(str);

                                                    // Keeps the directory up to and including the last
                                                    // "/". For example, "/sdcard/out/a.pdf" gives
                                                    // "/sdcard/out/", so the new link is
                                                    // "/sdcard/out/abcd.pdf".
                                                    String temp = link.substring(0, link.lastIndexOf("/") + 1);
                                                    str = temp + str;
                                                    model.setLink(str);

                                                    // Only after the file has moved on disk is the
                                                    // changed record written back through the DAO's
                                                    // insert.
                                                    if (renameFile(link, str)) {
                                                        compositeDisposable.add(
                                                                FileDatabase.getInstance().fileDao().insert(model)
                                                                        .subscribeOn(Schedulers.io())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(
                                                                                () -> {
                                                                                    dialogReName.dismiss();
                                                                                    Toast.makeText(context, context.getResources().getString(R.string.doiten_cap_nhap_thanh_cong), Toast.LENGTH_SHORT).show();
                                                                                },
                                                                                throwable -> {
                                                                                    dialogReName.dismiss();
                                                                                    Toast.makeText(context, context.getResources().getString(R.string.cap_nhap_that_bai), Toast.LENGTH_SHORT).show();
                                                                                    Log.e(TAG, "onBindOthersViewHolder: ", throwable);
                                                                                }
                                                                        )
                                                        );
                                                    } else {
                                                        // The row keeps the name and path it has on disk.
                                                        model.setName(name);
                                                        model.setLink(link);
                                                        dialogReName.dismiss();
                                                        Toast.makeText(context, context.getResources().getString(R.string.cap_nhap_that_bai), Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(context, context.getResources().getString(R.string.do_dai_bon), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(context, context.getResources().getString(R.string.ten_file_k_dc_de_trong), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                );
                                // Shown only after its buttons are wired and the editor is
                                // prefilled.
                                dialogReName.show();
                            }
                    );
                    lnShareFile.setOnClickListener(
                            v2 -> {
                                shareTextUrl(link);
                            }
                    );
                    // The settings dialog is shown last, once every entry has a listener for this
                    // record.
                    dialog.show();
                });

        ((ViewHolderConvertPDF) holder).lnItemFile.setOnClickListener(v -> {
            // Unlike the menu's open entry, tapping the row always goes to the PDF viewer,
            // whatever the file type.
            Intent i = new Intent(context, OpenPDFFileActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("Link", link);
            i.putExtra("id", model.getId());
            i.putExtra("name", model.getName());
            context.startActivity(i);
        });
    }


    /**
     * Sends the file as a stream through a content URI. FileProvider.getUriForFile throws
     * IllegalArgumentException if the path is not covered by the provider's configured paths.
     */
    private void shareTextUrl(String link) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "cn.g23c.pdfconverter.provider", new File(link)));

        share.setType("*/*");


        context.startActivity(Intent.createChooser(share, "Send to"));
    }

    private static class MyComparator extends DiffUtil.ItemCallback<FileModel> {

        @Override
        public boolean areItemsTheSame(FileModel oldItem, FileModel newItem) {
            // Id is unique.
            return oldItem.getId().equals(newItem.getId());
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(FileModel oldItem, FileModel newItem) {
            // Always false, so every row matched by id is rebound after a diff and shows the
            // record's current fields.
            return false;
        }
    }

    /**
     * Returns false if the source is missing, the destination exists already, or renameTo fails.
     */
    private boolean renameFile(String srcFile, String destFile) {
        File f1 = new File(srcFile);
        File f2 = new File(destFile);
        // Short-circuit order: renameTo is tried only when the source exists and the target does
        // not. Renaming to the current name therefore returns false.
        return f1.exists() && !f2.exists() && f1.renameTo(f2);
    }

    private void deleteFile(String link) {
        File file = new File(link);
        if (file.exists()) {
            // Does nothing for a missing path and ignores the boolean that delete returns.
            file.delete();
        }
    }


    @Override
    protected int getOthersItemViewType(int position) {
        // A single view type for all data rows, equal to the row layout id.
        return R.layout.item_convert_pdf;
    }

    static class ViewHolderConvertPDF extends RecyclerView.ViewHolder {
        ImageView imgConvert, imgChucNang;
        TextView txtFileName, txtDateCreate;
        LinearLayout lnItemFile;

        ViewHolderConvertPDF(View itemView) {
            super(itemView);

            imgConvert = itemView.findViewById(R.id.imgConvert);
            imgChucNang = itemView.findViewById(R.id.imgChucNang);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            txtDateCreate = itemView.findViewById(R.id.txtdateCreate);
            lnItemFile = itemView.findViewById(R.id.lnItemFile);
        }
    }
}
