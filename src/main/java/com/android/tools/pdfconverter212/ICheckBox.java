package com.android.tools.pdfconverter212;

import java.util.List;

/**
 * Told the ids of the checked rows whenever they change.
 */
public interface ICheckBox {
    void checkList(List<String> listTam);
}
