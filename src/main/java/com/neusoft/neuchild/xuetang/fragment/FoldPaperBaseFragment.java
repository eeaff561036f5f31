/*
 * Shared base for lesson-list fragments that show the downloadable lessons of one learning page
 * and let the user download, pause, open or delete them, singly or in batches. The page type comes
 * from the fragment arguments and picks the lesson structure. The ACCUMULATE page works on a flat
 * lesson list addressed by group position with child -1, and other pages work on lesson groups
 * addressed by group and child position. A LessonLoader fetches the data and calls back into
 * showLessons, which waits for the view and passes the results to the subclass through
 * onLessonsLoaded. Subclasses map positions to row views, supply the selected positions and react
 * to selection-mode changes.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.utils.BookDownloadUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.PrefsUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.adapter.lesson.AdapterCallback;
import com.neusoft.neuchild.xuetang.adapter.lesson.LessonAdapterListener;
import com.neusoft.neuchild.xuetang.adapter.lesson.holder.ViewHolder;
import com.neusoft.neuchild.xuetang.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.data.Lesson;
import com.neusoft.neuchild.xuetang.helper.LessonDownloader;
import com.neusoft.neuchild.xuetang.helper.LessonLoader;
import com.neusoft.neuchild.xuetang.common.LearningPage;
import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FoldPaperBaseFragment extends BaseFragment implements LessonAdapterListener,
        LessonLoader.LoaderCallback {

    public TextView noLessonText;
    private TextView foldPaperBottomText;

    /**
     * Set between onViewCreated and onDestroyView; showLessons checks it to decide whether
     * subclass views can be touched yet.
     */
    private boolean viewCreated = false;
    private boolean loading;

    /**
     * NONE means normal browsing; any other mode puts the lists into multi-select, as
     * isSelectionMode reports.
     */
    private SelectionMode selectionMode = SelectionMode.NONE;
    private LessonDownloader downloadHelper;
    private LessonLoader lessonLoader;
    private AdapterCallback adapterCallback;

    /**
     * Used both to look up the Book for a lesson id and as the DAO handed to
     * BookDownloadUtils.openBook when a downloaded lesson is opened.
     */
    private BookDao urlBuilder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All three helpers are built here, so every method that uses them must run after attach.
        // getLearningPage also needs the arguments to be set by this point, or it throws.
        downloadHelper = new LessonDownloader(activity);
        lessonLoader = new LessonLoader(activity, getLearningPage());
        urlBuilder = new BookDao(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void initViews(View view) {
        noLessonText = (TextView) view.findViewById(R.id.xtnoanylessonTextView);
        foldPaperBottomText = (TextView) view.findViewById(R.id.xtfoldpaperBottomTextView);
        if (foldPaperBottomText != null) {
            // The bottom link to the recording list is shown only on the READING page.
            foldPaperBottomText.setVisibility(getLearningPage() == LearningPage.READING ? View.VISIBLE
                    : View.GONE);
            foldPaperBottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());

                    StatisticsUtils.onEvent(getActivity(), "课程·朗读子模块", "【我的录音】点击");

                    startActivity(new Intent(getActivity(), MyRecordingActivity.class));
                }
            });
        }
    }

    public void setCallback(AdapterCallback callback) {
        adapterCallback = callback;
    }

    /**
     * Reports the number of checked items to the registered callback; with no callback set the
     * count is dropped.
     */
    public void notifyCallback(int state) {
        if (adapterCallback != null) {
            adapterCallback.onSelectionCountChanged(state);
        }
    }

    /**
     * Deletes every selected item on a background thread while a progress dialog is shown. Each
     * selected value is used as a group position. On ACCUMULATE it indexes the flat lesson list
     * and its row is looked up with child -1; otherwise every lesson in that group is deleted with
     * its child row. A row scrolled off screen yields no view, so that lesson is deleted with a
     * null holder.
     */
    public void refreshItems() {
        DialogUtils.showProgress(getActivity());
        final List<Integer> selectedIds = getSelectedIds();
        if (selectedIds == null)
            return;

        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int id : selectedIds) {
                    if (getLearningPage() == LearningPage.ACCUMULATE) {
                        removeLesson(getItemView(id, -1), lessonLoader.getLessons().get(id));
                    } else {
                        List<Lesson> lessons = lessonLoader.getLessonGroups().get(id);
                        for (int i = 0; i < lessons.size(); i++) {
                            removeLesson(getItemView(id, i), lessons.get(i));
                        }
                    }
                }

                // Reached only after every deletion call has returned on this thread.
                DialogUtils.dismissProgress();
            }

            private void removeLesson(View view, Lesson lesson) {
                if (view != null) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    deleteLesson(lesson, holder);
                } else {
                    deleteLesson(lesson, null);
                }
            }
        });
        deleteThread.start();
    }

    /**
     * Starts downloads for all selected items on a background thread, using the same position
     * mapping as refreshItems. Without a network it only shows an error toast.
     */
    public void downloadAll() {
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), R.string.net_error);
            return;
        }

        final List<Integer> selectedIds = getSelectedIds();
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The mobile-data alert is a dialog, so it is posted to the UI thread; the
                // download loop below does not wait for it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceUtils.isMobileNetwork(getActivity())
                                && PrefsUtils.isMobileDownloadAlertEnabled(getActivity())) {
                            DialogUtils.showMobileNetworkAlert(null, null, getActivity());
                        }
                    }
                });
                for (int id : selectedIds) {
                    if (getLearningPage() == LearningPage.ACCUMULATE) {
                        downloadLesson(getItemView(id, -1), lessonLoader.getLessons().get(id));
                    } else {
                        List<Lesson> lessons = lessonLoader.getLessonGroups().get(id);
                        for (int i = 0; i < lessons.size(); i++) {
                            downloadLesson(getItemView(id, i), lessons.get(i));
                        }
                    }

                }
            }

            // Passes false as the third argument, whereas a single tap in onDownloadClick passes
            // true. After each request the thread sleeps 150 ms, so a group of 4 lessons spreads
            // its requests over at least 600 ms.
            private void downloadLesson(View view, Lesson lesson) {
                if (view != null) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    downloadHelper.download(lesson, holder, false);
                } else {
                    downloadHelper.download(lesson, null, false);
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Reads the page type stored as a Serializable under the learning-page key. Missing arguments
     * or a missing value throw IllegalArgumentException. Because onAttach calls this, a fragment
     * without them fails as soon as it is attached.
     */
    protected LearningPage getLearningPage() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("必须setArguments给FoldPaperFragment！！！");
        }

        LearningPage learningPage = (LearningPage) bundle
                .getSerializable("xt_intent_learning_page_id");
        if (learningPage != null) {
            return learningPage;
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.LEARNING_PAGE_ID给FoldPaperFragment！！！");
        }
    }

    /**
     * Finds the on-screen row for a lesson id by scanning the loaded lessons: the flat list on
     * ACCUMULATE, where child stays -1, or every group's children otherwise. If no lesson matches,
     * both positions stay -1 and null is returned. A match whose row is not visible also gives
     * null from getItemView.
     */
    private View findItemView(int id) {
        int groupPosition = -1;
        int childPosition = -1;
        if (getLearningPage() == LearningPage.ACCUMULATE) {
            for (int i = 0; i < lessonLoader.getLessons().size(); i++) {
                if (lessonLoader.getLessons().get(i).getId() == id) {
                    groupPosition = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < lessonLoader.getLessonGroups().size(); i++) {
                List<Lesson> children = lessonLoader.getLessonGroups().get(i);
                if (children != null) {
                    for (int j = 0; j < children.size(); j++) {
                        if (children.get(j).getId() == id) {
                            groupPosition = i;
                            childPosition = j;
                            break;
                        }
                    }
                }
            }
        }

        if (groupPosition == -1 && childPosition == -1)
            return null;

        return getItemView(groupPosition, childPosition);
    }

    /**
     * Treats the row's download button as a three-way toggle based on its state. A downloaded
     * lesson is opened, one that is downloading or waiting is paused, and any other is queued for
     * download. The button is disabled while this runs so repeated taps are ignored.
     */
    @Override
    public void onDownloadClick(final ViewHolder holder, int groupPosition, int childPosition) {
        DeviceUtils.playClickSound(getActivity());
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), R.string.net_error);
            return;
        }

        holder.downloadButton.setEnabled(false);

        Lesson lesson = null;
        // childPosition -1 marks a row of the flat lesson list; otherwise the lesson is taken from
        // its group.
        if (childPosition == -1) {
            lesson = lessonLoader.getLessons().get(groupPosition);
        } else {
            lesson = lessonLoader.getLessonGroups().get(groupPosition).get(childPosition);
        }

        if (lesson == null || lesson.getSeries() == null) {
            ToastUtils.show(getActivity(), "下载失败，请稍后再试");
        } else {
            if (holder.downloadButton.isDownloaded()) {
                // 统计，课程名称
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("课程名称", lesson.getName());
                StatisticsUtils.onEvent(getActivity(), "课程·"
                        + XtUtils.getPageName(getLearningPage()) + "子模块", "打开课程", map1);

                // Opening needs the current user and the stored Book for this lesson id.
                User u = new UserDao(getActivity()).getCurrentUser();
                BookDownloadUtils.openBook(getActivity(), urlBuilder.getBook(lesson.getId()), urlBuilder, u);
            } else if (holder.downloadButton.isDownloading() || holder.downloadButton.isWaiting()) {
                downloadHelper.pause(lesson, holder);
            } else {
                downloadHelper.download(lesson, holder, true);
            }

            holder.downloadButton.setEnabled(true);
        }
    }

    /**
     * Deletes the lesson at the tapped position, with the row's delete button disabled during the
     * call.
     */
    @Override
    public void onOpenClick(final ViewHolder holder, int groupPosition,
                            int childPosition) {
        DeviceUtils.playClickSound(getActivity());
        holder.deleteButton.setEnabled(false);
        if (childPosition == -1) {
            deleteLesson(lessonLoader.getLessons().get(groupPosition), holder);
        } else {
            deleteLesson(lessonLoader.getLessonGroups().get(groupPosition).get(childPosition), holder);
        }
        holder.deleteButton.setEnabled(true);
    }

    /**
     * Records a statistics event with the lesson name, then lets the download helper remove the
     * lesson and update the holder, which is null when the row is off screen.
     */
    private void deleteLesson(Book lesson, final ViewHolder holder) {
        // 统计，课程名称
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("课程名称", lesson.getName());
        StatisticsUtils.onEvent(getActivity(), "课程·"
                + XtUtils.getPageName(getLearningPage()) + "子模块", "删除课程", map2);
        downloadHelper.delete(lesson, holder);
    }

    /**
     * Stores the mode before notifying the subclass, so isSelectionMode already reports the new
     * mode inside onStateChanged.
     */
    public void setSelectionMode(SelectionMode mode) {
        selectionMode = mode;
        onStateChanged(mode);
    }

    public boolean isSelectionMode() {
        return selectionMode != SelectionMode.NONE;
    }

    /**
     * Clears the loaded lessons first, then lets the subclass reset its selection and scroll
     * state.
     */
    public void reset() {
        lessonLoader.clear();

        resetSelection();
    }

    /**
     * Stores the flag and starts a load with this fragment as the callback; results come back
     * through showLessons.
     */
    @Override
    public void setLoading(boolean loading, String message) {
        this.loading = loading;
        lessonLoader.load(this, this.loading, message);
    }

    /**
     * If the view is not created yet, the same call is re-posted to the current thread's looper
     * and retried until onViewCreated has set the flag. Once shown, the download callback is
     * registered for every page except READING, which gets null and so receives no progress
     * updates here.
     */
    @Override
    public void showLessons(final List<Lesson> lessons, final List<List<Lesson>> groups,
                            final int loginState, final String message) {
        if (viewCreated) {
            onLessonsLoaded(lessons, groups, loginState, message);
            downloadHelper.setDownloadCallback(getLearningPage() == LearningPage.READING ? null : downloadListener);
        } else {
            // 等view创建完毕再加载
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showLessons(lessons, groups, loginState, message);
                }
            });
        }
    }

    /**
     * Each download event carries an int that is matched as a lesson id through findItemView. The
     * update is skipped when that lesson's row is off screen or has no download button.
     */
    private DownloadManager.DownloadCallback downloadListener = new DownloadManager.DownloadCallback() {
        @Override
        public void onProgress(int position, int progress) {
            View view = findItemView(position);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.downloadButton != null) {
                    holder.downloadButton.setProgress(progress);
                }
            }
        }

        @Override
        public void onError(int position, int errorCode) {
        }

        @Override
        public void onComplete(int position) {
            View view = findItemView(position);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.downloadButton != null) {
                    holder.downloadButton.setCompleted();
                }
            }
        }
    };

    /**
     * Returns the visible row for a position pair, or null; childPosition -1 addresses the flat
     * lesson list.
     */
    protected abstract View getItemView(int position, int childPosition);

    protected abstract void onStateChanged(SelectionMode selectionState);

    protected abstract void onLessonsLoaded(List<Lesson> lessons, List<List<Lesson>> groups,
                                            int loginState, String message);

    protected abstract void refreshAdapters();

    /**
     * refreshItems and downloadAll use these values as positions into the loaded lessons; a null
     * result makes refreshItems return early.
     */
    protected abstract List<Integer> getSelectedIds();

    protected abstract void resetSelection();
}
