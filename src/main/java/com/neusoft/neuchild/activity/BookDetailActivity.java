package com.neusoft.neuchild.activity;
public class BookDetailActivity extends android.app.Activity {}
