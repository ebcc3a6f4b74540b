package com.lorbetec.app.ypylibs.model;

import java.util.ArrayList;

/**
 * The result of one list load: code 200 for success (1 when the current list is handed back
 * without a fetch), an optional message and the items.
 */
public class DataResult<T> {
    private int code;
    private String message;
    private ArrayList<T> data;

    public DataResult(int code) {
        this.code = code;
    }

    public DataResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public void setItems(ArrayList<T> data) {
        this.data = data;
    }
}
