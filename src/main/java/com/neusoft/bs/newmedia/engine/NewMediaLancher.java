/*
 * Launch screen for books: it takes a .ygb file from the system file picker or from the data URI
 * of an incoming intent, extracts it into one fixed folder, and then opens NewMediaEngine on that
 * folder. An accepted URI goes to ZipDataTask, which clears the folder, unzips the stream in the
 * background and updates the progress dialog. When the task finishes it records the folder in
 * SharedPreferences and messages the handler. The handler closes this activity and starts the
 * engine. The second button sends the handler straight to the engine with whatever the folder
 * already holds.
 */
package com.neusoft.bs.newmedia.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.neusoft.bs.newmedia.booktest.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * 功能模块：<br>
 * 内容摘要：书籍启动页，选择或通过intent打开书籍文件，解压后进入阅读引擎<br> 
 * 其他：无<br>
 *      1、点击 imageButton1(添加书籍)，会调用系统的文件管理器，选择后缀为.ygb的文件。
 *      2、解压路径：未配置root_path时为 "SD卡根目录/名称/"，否则为 "root_path名称/"。
 */
public class NewMediaLancher extends Activity {

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 1;
    /**
     * Always ends with "/". It is set once in onCreate and reused as the extraction target, the
     * folder to clear, the preferences key and the engine's bookRootPath extra.
     */
    private String mUnZipPath;
    private String mUnZipName;

    public ProgressDialog mProgressDialog;
    public AlertDialog mSelectFileDialog;

    /**
     * Every message, whatever its content, closes this screen and opens the engine on mUnZipPath
     * with barStyle 1.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), NewMediaEngine.class);
            intent.putExtra("bookRootPath",mUnZipPath);
            intent.putExtra("barStyle",1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names are joined with no separator added. For example, root_path "/data/x/" and zip_name
        // "book" give "/data/x/book/", so a non-empty root_path must end with "/".
        mUnZipName = getResources().getString(R.string.zip_name);
        String targetPath = getResources().getString(R.string.root_path);
        if (TextUtils.isEmpty(targetPath)) {
            mUnZipPath = Environment.getExternalStorageDirectory() + "/" + mUnZipName + "/";
        } else {
            mUnZipPath = targetPath + mUnZipName + "/";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onStart runs after this and reads getIntent(), so the new data URI must replace the old
        // intent here or it would be ignored.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The layout and listeners are set up on every start. A re-inflated layout makes buttons
        // hidden by an earlier start visible again.
        setContentView(R.layout.main);

        View btnSelectFile = findViewById(R.id.imageButton1);
        btnSelectFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is offered because a .ygb file has no specific type; the extension
                // is checked afterwards in isBookFile.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "请选择书籍文件。"), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(NewMediaLancher.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
                }
            }
        });

        View btnOpenPre = findViewById(R.id.imageButton2);
        btnOpenPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the engine with the existing contents of mUnZipPath and extracts nothing.
                handler.sendEmptyMessageDelayed(0,0);
            }
        });
        Intent intent = getIntent();

        Uri uri = intent.getData();
        // Clearing the data below stops the same book from being extracted again when the activity
        // restarts.
        if(uri != null ) {
            // 书籍只处理一次，重新启动时不再解压
            intent.setData(null);
            btnSelectFile.setVisibility(View.INVISIBLE);
            btnOpenPre.setVisibility(View.INVISIBLE);
            if (uri != null && isBookFile(uri)) {
                showProgressDialog();
                ZipDataTask mZipDataTask = new ZipDataTask(uri);
                mZipDataTask.execute();
            } else {
                Toast.makeText(this, "文件类型不正确。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // A cancelled picker returns another result code and changes nothing.
         if(resultCode == RESULT_OK){
            switch(requestCode){
                case FILE_SELECT_CODE:
                    Uri uri = data.getData();
                    if (uri != null && isBookFile(uri)) {
                        showProgressDialog();
                        ZipDataTask mZipDataTask = new ZipDataTask(uri);
                        mZipDataTask.execute();
                    } else {
                        Toast.makeText(this, "文件类型不正确。", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }

    }

    /**
     * 是否.ygb书籍文件：文件管理器给出的content URI路径中不一定有文件名，有显示名时按显示名判断
     */
    private boolean isBookFile(Uri uri) {
        // Fallback when no display name is available. A content URI whose display name is
        // "story.ygb" is accepted, while "story.YGB" is rejected because endsWith is
        // case-sensitive.
        String name = uri.getPath();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name != null && name.endsWith(".ygb");
    }

    /**
     * 显示解压进度框
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(NewMediaLancher.this);
        mProgressDialog.setTitle("正在解压中");
        mProgressDialog.setMessage("已经解压：" + "0%");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 解压书籍。
     */
    public class ZipDataTask extends AsyncTask<Object, Integer, Integer> {
        private Uri mBookUri;
        /**
         * Created in doInBackground before unzip starts. onProgressUpdate reads it, so progress
         * can only arrive after it exists.
         */
        UpProgressTask mTask;
        public ZipDataTask (Uri bookUri ){
            mBookUri = bookUri;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            //删除原有的解压文件夹。
           delFiles(mUnZipPath);
            mTask = new UpProgressTask(){
                @Override
                public void ProgressPublish(){
                    // The published value is only a signal; the shown percentage comes from
                    // mTask.percent().
                    publishProgress(1);
                }
            };
            try {
                ContentResolver resolver = getContentResolver();
                // A failure to open the stream is an IOException and lands in the catch below; the
                // task still completes and proceeds to the engine.
                InputStream dataSource = resolver.openInputStream(mBookUri);
                UnZipUtils.unzip(dataSource , mUnZipPath , mTask);
            } catch (IOException e) {
                // Toast 只能在主线程显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NewMediaLancher.this, "无法读取文件。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return 100;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if(mProgressDialog != null) {
                // percent() is scaled as a fraction, so 0.42 is shown as 42%.
                mProgressDialog.setProgress((int) (mTask.percent() * 100));
                mProgressDialog.setMessage("已经解压："
                        + (int) (mTask.percent() * 100) + "%");
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            //记录已解压的书籍路径
            SharedPreferences mSharedPreferences = getSharedPreferences("book_path",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditorPreferences = mSharedPreferences.edit();
            // Each extracted folder path is stored as a key with the value true.
            mEditorPreferences.putBoolean(mUnZipPath, true);
            mEditorPreferences.commit();
            // Starts the engine through the handler on the main thread.
            handler.sendEmptyMessage(0);
        }

        /**
         * 删除原有解压文件.
         * @param path 当前的解压路径
         */
        private void delFiles (String path) {
            // Depth-first deletion with a list used as a stack instead of recursion. A non-empty
            // directory is pushed back beneath its children, so it is revisited and deleted once
            // they are gone. Example: root holds a.txt and sub/b.txt. Pop root, push root, a.txt,
            // sub. Pop sub, push sub, b.txt. Delete b.txt, then the empty sub, then a.txt, then
            // root. A path that does not exist is neither file nor directory, so the loop simply
            // ends.
            File root = new File(path);
            ArrayList<File> fileStack = new ArrayList<File>();
            fileStack.add(root);
            while (!fileStack.isEmpty()) {
                File file = fileStack.remove(fileStack.size() - 1);
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null || files.length <= 0) {
                        file.delete();
                    } else {
                        fileStack.add(file);
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            fileStack.add(f);
                        }
                    }
                }
            }
        }
    }

}
