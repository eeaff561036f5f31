/*
 * Drives a RecyclerView over one shared list that mixes a header holding the viewer's profile,
 * ordinary moments and a load-more footer. The runtime class of each item picks its view type, its
 * holder and its bind step. Binding the header also requests the new-message count; a flag lets
 * only one such request run at a time. The count is saved and the main screen is told to refresh
 * its icon. Moment rows wire like, comment, collect and delete buttons to RemoteApi calls. Each
 * callback first changes the moment object in place, then finds that moment's current index in the
 * list to refresh or remove its row.
 */
package com.neusoft.neuchild.xuetang.adapter.moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.CommentMomentActivity;
import com.neusoft.neuchild.xuetang.activity.MomentNewMessageActivity;
import com.neusoft.neuchild.xuetang.common.ClassEventListener;
import com.neusoft.neuchild.xuetang.common.FragmentNavigator;
import com.neusoft.neuchild.xuetang.common.Gender;
import com.neusoft.neuchild.xuetang.common.MainCallback;
import com.neusoft.neuchild.xuetang.common.MomentActionListener;
import com.neusoft.neuchild.xuetang.common.MomentOpenListener;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.CommonMoment;
import com.neusoft.neuchild.xuetang.data.FooterInMoment;
import com.neusoft.neuchild.xuetang.data.Moment;
import com.neusoft.neuchild.xuetang.data.MomentNewsNum;
import com.neusoft.neuchild.xuetang.data.UserInfoInMoment;
import com.neusoft.neuchild.xuetang.fragment.MomentNewMessageFragment;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.imageselector.PhototGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈列表：个人信息头（含新消息数）、动态（图片、赞、评论、收藏、删除）、底部加载更多
 */
public class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder maps each to a layout and
     * holder, and any other code falls back to the moment row.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_MOMENT = 1;
    static final int TYPE_FOOTER = 2;

    protected final Context context;
    /**
     * The caller's list is kept by reference, not copied, so the caller's later edits show up once
     * notified; callbacks find rows again with indexOf on it.
     */
    protected final List<Moment> moments;
    protected final RoleType roleType;
    /**
     * The viewing user; its id together with its teacher flag decides which moments and likes
     * count as the viewer's own.
     */
    protected final UserInfoInMoment userInfo;
    protected final MomentActionListener actionListener;
    protected final FragmentNavigator navigator;
    private final MomentOpenListener openListener;
    private final MainCallback mainCallback;
    private final ClassEventListener classEventListener;
    protected final RemoteApi api;
    /**
     * True while a new-message request is in flight, so a rebind of the header does not start a
     * second one; the callback clears it whatever the result.
     */
    private boolean loadingNews = false;

    public MomentAdapter(Context context, List<Moment> moments, RoleType roleType, UserInfoInMoment userInfo,
                         MomentActionListener actionListener, FragmentNavigator navigator, MomentOpenListener openListener,
                         MainCallback mainCallback, ClassEventListener classEventListener) {
        this.context = context;
        this.moments = moments;
        this.roleType = roleType;
        this.userInfo = userInfo;
        this.actionListener = actionListener;
        this.navigator = navigator;
        this.openListener = openListener;
        this.mainCallback = mainCallback;
        this.classEventListener = classEventListener;
        // One RemoteApi instance serves every network action of this adapter.
        this.api = new RemoteApi(context, this);
    }

    @Override
    public int getItemCount() {
        // Header and footer are items in the list too, so the count includes them.
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer are told apart by subclass; any other Moment gets the regular row.
        Moment moment = moments.get(position);
        if (moment instanceof UserInfoInMoment) {
            return TYPE_HEADER;
        } else if (moment instanceof FooterInMoment) {
            return TYPE_FOOTER;
        }
        return TYPE_MOMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.xt_item_moment_header, parent, false));
            case TYPE_FOOTER:
                return new FooterHolder(inflater.inflate(R.layout.xt_item_moment_footer, parent, false));
            default:
                return new MomentHolder(inflater.inflate(R.layout.xt_item_moment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, which follows the view type; a regular row casts its item to
        // CommonMoment, so every item that is neither header nor footer must be one.
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder, (UserInfoInMoment) moments.get(position));
        } else if (holder instanceof FooterHolder) {
            // Footer text and progress bar come from the item, so the footer's state is changed by
            // editing the item and notifying it.
            FooterInMoment footer = (FooterInMoment) moments.get(position);
            ((FooterHolder) holder).loadMoreText.setText(footer.getLoadMoreText());
            ((FooterHolder) holder).progressBar.setVisibility(footer.isShowProgressBar() ? View.VISIBLE : View.GONE);
        } else {
            bindMoment((MomentHolder) holder, (CommonMoment) moments.get(position));
        }
    }

    /**
     * Shows name and avatar and hides the badge until a fresh count arrives, then, unless a
     * request is already running, asks for the count since the stored moment timestamp.
     */
    private void bindHeader(final HeaderHolder holder, UserInfoInMoment user) {
        holder.nameText.setText(user.getUserName());
        displayAvatar(holder.avatarView, user);
        holder.newsText.setVisibility(View.GONE);
        // A tap hides the badge at once, before the new-message page opens.
        holder.newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(context);
                holder.newsText.setVisibility(View.GONE);
                openNewMessages();
            }
        });
        // 新消息数：我的动态上别人的评论和赞（上次查看之后）
        if (!loadingNews) {
            loadingNews = true;
            final MomentNewsNum news = new MomentNewsNum();
            // news is read only after the callback reports error 0, so the request fills it.
            api.postMomentNews(userInfo.getId(), roleType.getValue(), XtUtils.getMomentTimestamp(context, roleType), news,
                    new RankRequest.RankCallback() {
                        @Override
                        public void onResult(int error, String msg) {
                            // Cleared before the error check so a failed request does not block
                            // later attempts.
                            loadingNews = false;
                            // On failure the badge stays hidden; on success the count is saved,
                            // the icon refreshed, and the badge shown only for a count above 0,
                            // e.g. 3 shows and 0 hides.
                            if (error == 0) {
                                XtUtils.saveNewMessageCount(context, roleType, news.getNum());
                                if (mainCallback != null) {
                                    mainCallback.updateNewMessageIcon();
                                }
                                holder.newsText.setText(context.getString(R.string.xt_moment_new_message_count, news.getNum()));
                                holder.newsText.setVisibility(news.getNum() > 0 ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * One bundle with the role and the fragment class name serves both paths: a pad with a
     * navigator opens it in place, anything else starts MomentNewMessageActivity with the bundle
     * as extras.
     */
    private void openNewMessages() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("xt_intent_role_type", roleType);
        bundle.putString("fragment_name", MomentNewMessageFragment.class.getName());
        if (DeviceUtils.isPad(context) && navigator != null) {
            navigator.openFragment(bundle);
        } else {
            Intent intent = new Intent(context, MomentNewMessageActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Sets or hides every view, because holders are reused and would otherwise keep an earlier
     * moment's content; listeners are replaced on each bind so they capture this moment and
     * holder.
     */
    protected void bindMoment(final MomentHolder holder, final CommonMoment moment) {
        UserInfoInMoment author = moment.getUserInfoInMoment();
        // With no author the name is empty and the avatar blank.
        holder.nameText.setText(author == null ? "" : author.getUserName());
        displayAvatar(holder.avatarView, author);
        holder.timeText.setText(XtUtils.formatTime(moment.getPublishTime(), false));
        holder.contentText.setText(moment.getMomentText());
        holder.contentText.setVisibility(TextUtils.isEmpty(moment.getMomentText()) ? View.GONE : View.VISIBLE);
        // The grid gets its own copy, never the moment's list; null becomes an empty list, which
        // hides the grid.
        ArrayList<String> images = moment.getImages() == null ? new ArrayList<String>()
                : new ArrayList<String>(moment.getImages());
        // Adding is turned off so the grid only displays, and refresh runs after the paths and
        // visibility are set.
        holder.photoGrid.setAddEnabled(false);
        holder.photoGrid.setPhotoPaths(images);
        holder.photoGrid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        holder.photoGrid.refresh();

        holder.likeButton.setText(moment.isLiked() ? R.string.xt_moment_unlike : R.string.xt_moment_like);
        holder.collectButton.setText(moment.isCollected() ? R.string.xt_moment_uncollect : R.string.xt_moment_collect);
        // Id alone is not enough: the teacher flag must match as well, so a teacher and a student
        // with the same id are told apart; only the viewer's own moments get a delete button.
        boolean mine = author != null && author.getId() == userInfo.getId() && author.isTeacher() == userInfo.isTeacher();
        holder.deleteButton.setVisibility(mine ? View.VISIBLE : View.GONE);

        // Likers are joined with a full-width comma, e.g. A and B give "A，B"; a null or empty list
        // hides the line.
        StringBuilder liked = new StringBuilder();
        if (moment.getLikedUsers() != null) {
            for (UserInfoInMoment user : moment.getLikedUsers()) {
                liked.append(liked.length() == 0 ? "" : "，").append(user.getUserName());
            }
        }
        holder.likedText.setText(liked);
        holder.likedText.setVisibility(liked.length() == 0 ? View.GONE : View.VISIBLE);
        // Each comment becomes "name：content" on its own line, e.g. two comments give two lines;
        // every comment must carry a commentUser.
        StringBuilder comments = new StringBuilder();
        if (moment.getComments() != null) {
            for (CommonMoment.Comments comment : moment.getComments()) {
                comments.append(comments.length() == 0 ? "" : "\n").append(comment.getCommentUser().getUserName())
                        .append("：").append(comment.getCommentContent());
            }
        }
        holder.commentsText.setText(comments);
        holder.commentsText.setVisibility(comments.length() == 0 ? View.GONE : View.VISIBLE);

        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(context);
                toggleLike(holder, moment);
            }
        });
        // Opens the comment screen through openListener with request code 5, passing role, moment
        // id and current adapter position; with no openListener nothing is launched.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.onStartActivity(context);
                Intent intent = new Intent(context, CommentMomentActivity.class);
                intent.putExtra("xt_intent_role_type", roleType);
                intent.putExtra("xt_intent_moment_id", moment.getId());
                intent.putExtra("xt_moment_position_in_list", holder.getAdapterPosition());
                if (openListener != null) {
                    openListener.launchForResult(intent, 5);
                }
            }
        });
        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(context);
                toggleCollection(holder, moment);
            }
        });
        // Sends the removal with flag 1; on failure a toast is shown.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(context);
                api.updateInfoRemoval(moment.getId(), userInfo.getId(), roleType.getValue(), 1,
                        new RankRequest.RankCallback() {
                            @Override
                            public void onResult(int error, String msg) {
                                // The moment is looked up again since the list may have shifted
                                // while waiting; a moment no longer present is ignored, otherwise
                                // the listener removes that position.
                                int position = moments.indexOf(moment);
                                if (error == 0 && position >= 0 && actionListener != null) {
                                    actionListener.onMomentDeleted(position);
                                } else if (error != 0) {
                                    ToastUtils.show(context, "删除失败");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends the opposite of the current state, 1 to remove and 0 to add, and touches local state
     * only after the server reports success.
     */
    private void toggleLike(final MomentHolder holder, final CommonMoment moment) {
        final boolean remove = moment.isLiked();
        api.toggleLike(RemoteApi.CommentType.replyType, moment.getId(), remove ? 1 : 0, roleType.getValue(),
                userInfo.getId(), new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int error, String msg) {
                        if (error != 0) {
                            ToastUtils.show(context, "操作失败");
                            return;
                        }
                        moment.setLiked(!remove);
                        // A null liker list is replaced by a new one, which is stored back below.
                        List<UserInfoInMoment> users = moment.getLikedUsers() == null
                                ? new ArrayList<UserInfoInMoment>() : moment.getLikedUsers();
                        // Walks backwards so removing an entry does not skip the next; every entry
                        // matching the viewer by id and teacher flag goes, then the viewer is
                        // appended when liking, e.g. [A, me] unliked gives [A] and [A] liked gives
                        // [A, me].
                        for (int i = users.size() - 1; i >= 0; i--) {
                            if (users.get(i).getId() == userInfo.getId() && users.get(i).isTeacher() == userInfo.isTeacher()) {
                                users.remove(i);
                            }
                        }
                        if (!remove) {
                            users.add(userInfo);
                        }
                        moment.setLikedUsers(users);
                        // Refreshes by the moment's current index, not the holder, since rows may
                        // have moved during the request.
                        int position = moments.indexOf(moment);
                        if (position >= 0) {
                            notifyItemChanged(position);
                        }
                    }
                });
    }

    /**
     * Sends 1 to uncollect and 0 to collect, flips the flag only on success, and leaves the rest
     * to the protected onCollectionChanged, which a subclass can override.
     */
    protected void toggleCollection(final MomentHolder holder, final CommonMoment moment) {
        final boolean remove = moment.isCollected();
        api.toggleCollection(moment.getId(), userInfo.getId(), roleType.getValue(), remove ? 1 : 0,
                new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int error, String msg) {
                        if (error != 0) {
                            ToastUtils.show(context, "操作失败");
                            return;
                        }
                        moment.setCollected(!remove);
                        onCollectionChanged(moment);
                    }
                });
    }

    /** 收藏状态改变后刷新该项 */
    protected void onCollectionChanged(CommonMoment moment) {
        // The toast reads the state already flipped, so it reports collected after collecting and
        // removed after uncollecting.
        ToastUtils.show(context, moment.isCollected() ? "收藏成功" : "已取消收藏");
        int position = moments.indexOf(moment);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Clears the image when there is no user or no icon, so a reused view keeps no earlier face.
     */
    private void displayAvatar(ImageView view, UserInfoInMoment user) {
        if (user == null || TextUtils.isEmpty(user.getUserIcon())) {
            view.setImageDrawable(null);
            return;
        }
        // Teacher wins over gender; any gender value other than BOY's 2 gets the girl type.
        ImageLoader.ImageType type = user.isTeacher() ? ImageLoader.ImageType.XT_AVATAR_TEACHER
                : user.getUserGender() == Gender.BOY.getValue() ? ImageLoader.ImageType.XT_AVATAR_BOY
                : ImageLoader.ImageType.XT_AVATAR_GIRL;
        ImageLoader.getInstance().displayImage(user.getUserIcon(), view, type);
    }

    /**
     * Header views, found once when the holder is created.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameText;
        final TextView newsText;

        HeaderHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.xtitemmomentheaderAvatarImgView);
            nameText = (TextView) itemView.findViewById(R.id.xtitemmomentheaderNameTxtView);
            newsText = (TextView) itemView.findViewById(R.id.xtitemmomentheaderNewsTxtView);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final TextView loadMoreText;
        final ProgressBar progressBar;

        FooterHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.xtitemmomentfooterTxtView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.xtitemmomentfooterProgressBar);
        }
    }

    /**
     * Row views, found once per holder; like, comment, collect and delete are TextViews used as
     * buttons.
     */
    static class MomentHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameText;
        final TextView timeText;
        final TextView contentText;
        final PhototGridView photoGrid;
        final TextView likeButton;
        final TextView commentButton;
        final TextView collectButton;
        final TextView deleteButton;
        final TextView likedText;
        final TextView commentsText;

        MomentHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.xtitemmomentAvatarImgView);
            nameText = (TextView) itemView.findViewById(R.id.xtitemmomentNameTxtView);
            timeText = (TextView) itemView.findViewById(R.id.xtitemmomentTimeTxtView);
            contentText = (TextView) itemView.findViewById(R.id.xtitemmomentContentTxtView);
            photoGrid = (PhototGridView) itemView.findViewById(R.id.xtitemmomentPhotoGridView);
            likeButton = (TextView) itemView.findViewById(R.id.xtitemmomentLikeBtn);
            commentButton = (TextView) itemView.findViewById(R.id.xtitemmomentCommentBtn);
            collectButton = (TextView) itemView.findViewById(R.id.xtitemmomentCollectBtn);
            deleteButton = (TextView) itemView.findViewById(R.id.xtitemmomentDeleteBtn);
            likedText = (TextView) itemView.findViewById(R.id.xtitemmomentLikedTxtView);
            commentsText = (TextView) itemView.findViewById(R.id.xtitemmomentCommentsTxtView);
        }
    }
}
