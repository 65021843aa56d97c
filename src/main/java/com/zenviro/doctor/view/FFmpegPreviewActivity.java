/*
 * Shows one educational video article whose id comes from the launching intent: it fetches the
 * article detail, plays its video in a VideoView driven by a MediaController, and lists the
 * article's praise heads and comments. The detail response fills the first batch of comments, and
 * pull-to-refresh then pages further comments starting from page 2. Comments can be deleted by
 * long press or added through a child activity whose result is inserted at the top. Every change
 * to the comment, praise or click counts is sent out with sendBroadcasts. The touch, refresh and
 * error callbacks use mediaController and the adapters, which processLogic creates, so they assume
 * processLogic has already run.
 */
package com.zenviro.doctor.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.EduPraiseAdapter;
import com.zenviro.doctor.adapter.ExpertArticleCommentAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.EduPraise;
import com.zenviro.doctor.domain.Education;
import com.zenviro.doctor.domain.ExpertArticleComment;
import com.zenviro.doctor.view.ui.CustomHorizontalListView;
import com.zenviro.doctor.view.ui.DefineListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FFmpegPreviewActivity extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    /**
     * Request code for the write-comment screen; onActivityResult only handles results that carry
     * this code.
     */
    private final static int SEND_COMMENT = 100;

    VideoView cvv_video;
    ImageView iv_play;
    ImageView iv_play_bg;
    ImageView iv_full;
    RelativeLayout rl_bg;
    private ImageView iv_video_back;
    ProgressBar video_pb;


    PullToRefreshScrollView ptrsv_article;
    private DefineListView clv_comments;
    TextView tv_praise_count;
    TextView tv_time;
    TextView tv_name;
    TextView tv_content;
    TextView tv_comment;
    private CustomHorizontalListView chl_heads;

    ExpertArticleCommentAdapter adapter;

    DisplayImageOptions options;
    EduPraiseAdapter praiseAdapter;

    Uri videoUri;
    MediaController mediaController;
    Education article;
    private String eduid;
    private String docid;//当前用户id
    /**
     * Seeded from the intent extras, overwritten by the counts in the article detail response, and
     * sent with every broadcast.
     */
    int commentCount;
    int priaseCount;
    int clickCount;
    List<com.zenviro.doctor.domain.EduPraise> eduPraiseList;
    private int errorToastCount = 0; //标志是否已经提示过播放错误

    /**
     * 视频是否有效
     */
    boolean isEffective = false;

    /**
     * The comment adapter is built on this same list, so every change is made here and then
     * followed by adapter.notifyDataSetChanged().
     */
    List<ExpertArticleComment> mList = new ArrayList<>();
    /**
     * Starts at 2 because getArticle already loads the first batch of comments from the detail
     * response; it is incremented after each successful page request.
     */
    int PAGE = 2;



    /**
     * Together with runnable, this hides the full-screen button 2500 ms after a touch finds the
     * controller showing.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            iv_full.setVisibility(View.INVISIBLE);

        }
    };




    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_ffmpeg_preview2);
        setAllowFullScreen(true);
    }

    @Override
    protected void findViews() {
        cvv_video = (VideoView) findViewById(R.id.cvv_video);
        iv_video_back = (ImageView) findViewById(R.id.iv_video_back);
        iv_play_bg = (ImageView) findViewById(R.id.iv_play_bg);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_full = (ImageView) findViewById(R.id.iv_full);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        video_pb = (ProgressBar) findViewById(R.id.video_pb);

        ptrsv_article = (PullToRefreshScrollView) findViewById(R.id.ptrsv_article);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_praise_count = (TextView) findViewById(R.id.tv_praise_count);
        tv_content = (TextView) findViewById(R.id.tv_content);
        clv_comments = (DefineListView) findViewById(R.id.clv_comments);
        chl_heads = (CustomHorizontalListView) findViewById(R.id.chl_heads);
    }

    @Override
    protected void addListener() {
        cvv_video.setOnPreparedListener(this);
        cvv_video.setOnErrorListener(this);
        iv_video_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_video_back.setOnClickListener(this);
        rl_bg.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        cvv_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Waits 500 ms so the controller has time to toggle its visibility from this
                // touch, then either shows the full-screen button for a while or hides it at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaController.isShowing()){
                            iv_full.setVisibility(View.VISIBLE);
                            handler.postDelayed(runnable, 2500);
                        } else{
                            handler.removeCallbacks(runnable);
                            iv_full.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 500);
                // Returns false so VideoView still handles the touch itself and shows or hides its
                // MediaController.
                return false;
            }
        });


        /**
         * 视频播放完毕执行代码
         */
        cvv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After playback ends, the cover and play button come back and the spinner is
                // removed, so the user can replay.
                rl_bg.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                video_pb.setVisibility(View.GONE);
            }
        });

        final ScrollView refreshableView = ptrsv_article.getRefreshableView();
        refreshableView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While dragging, the floating controller is hidden once the page is scrolled away
                // from the top. Returning false lets the scroll go on.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (refreshableView.getScrollY() > 0 && mediaController.isShown()) {
                        mediaController.hide();
                    }
                }

                return false;
            }
        });
        ptrsv_article.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Loads page PAGE without a dialog; PAGE only advances in the success callback, so
                // a failed refresh retries the same page.
                getComments(PAGE, false, false);
                if (mediaController.isShown()) {
                    mediaController.hide();
                }
            }

        });

        //长按删除评论
        clv_comments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so it does not also count as an item
                // click.
                showDelConfirm(position);
                return true;
            }
        });
    }

    @Override
    protected void processLogic() {


        //图片显示设置
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        iv_full.setVisibility(View.INVISIBLE);

        rl_bg.setVisibility(View.VISIBLE);

        tv_content.setVisibility(View.GONE);

        // 初始化数据集合
        eduPraiseList = new ArrayList<>();

        // Both adapters hold the lists that the network callbacks fill, so adding items and then
        // notifying is enough to refresh them.
        praiseAdapter = new EduPraiseAdapter(this, eduPraiseList);

        chl_heads.setAdapter(praiseAdapter);

        // 初始化评论listview的适配器
        adapter = new ExpertArticleCommentAdapter(this, mList);
        clv_comments.setAdapter(adapter);

        // hasPraise compares this id with each praise's user id.
        docid = sharedPreferencesUtil.get("docid", String.class);// 获得用户id

        //获得传递的数据
        getDataFromLastActivity();


        // 创建播放控制器
        mediaController = new MediaController(this, false);
        mediaController.show(1);
        // The video view and the controller are linked in both directions so the controller can
        // drive playback and the view can show the controller.
        cvv_video.setMediaController(mediaController);
        mediaController.setMediaPlayer(cvv_video);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_play:

                // Playing hides the cover. The spinner is shown only until buffering has confirmed
                // the video is playable.
                iv_play_bg.setVisibility(View.GONE);
                rl_bg.setVisibility(View.GONE);
                if (isEffective) {
                    video_pb.setVisibility(View.GONE);
                } else {
                    video_pb.setVisibility(View.VISIBLE);
                }

                iv_play.setVisibility(View.GONE);
                iv_play_bg.setVisibility(View.GONE);
                cvv_video.requestFocus();
                cvv_video.start();
                // Resetting the counter lets the next playback failure show its toast again.
                errorToastCount = 0;
                break;

            case R.id.iv_video_back:

                finish();
                break;
            case R.id.iv_full:
                Intent intent = new Intent(FFmpegPreviewActivity.this, FullScreenViedoActivity.class);
                // The article's title field holds the video address; getArticle parses the same
                // value as the video URI.
                intent.putExtra("uri", article.getTitle());
                startActivity(intent);
                break;
            case R.id.tv_comment:
                //写评论
                startActivityForResult(new Intent(this, ExpertArticleCommentActivity.class).putExtra("eduid", eduid), SEND_COMMENT);
                break;
        }
    }


    /**
     * 删除文章评论
     *
     * @param index 需要删除的评论所在的索引
     */
    final void delComment(final int index) {
        // The request sends the comment id and its encoded content. On status 1, the comment at
        // index is removed, the count is lowered, and the new count is broadcast and shown on the
        // label.
        RequestParams params = new RequestParams();
        params.put("educommentid", String.valueOf(mList.get(index).getId()));
        params.put("content", StringUtils.encode(mList.get(index).getContent()));
        new HttpRequest(this, "https://www.medapp.example/app/mobileeducommentdel.do", params, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject result) {
                if (1 == result.optInt("status")) {
                    //评论删除成功，处理相关ui
                    commentCount--;
                    sendBroadcasts();
                    tv_comment.setText("评论" + String.valueOf(commentCount));
                    mList.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadFailure(String message) {

            }
        }).execute();
    }

    /**
     * 从上个界面获取数据
     */
    private void getDataFromLastActivity() {
        // Missing count extras default to 0 until the detail response replaces them.
        Intent intent = getIntent();
        eduid = intent.getStringExtra("eduid");
        commentCount = intent.getIntExtra("commentCount", 0);
        priaseCount = intent.getIntExtra("priaseCount", 0);
        clickCount = intent.getIntExtra("clickCount", 0);
        if (null != eduid) {
            //获取文章
            getArticle();
        }
    }

    /**
     * 获取文章
     */
    private void getArticle() {
        // One request fills the comment list, the article, the praise list and all labels, sets
        // the video URI, and counts one more click.
        RequestParams params = new RequestParams();
        params.put("id", eduid);
        new HttpRequest(this, "https://www.medapp.example/app/mobileedudetail.do", params, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject result) {
                if (1 == result.optInt("status")) {

                    // 文章评论
                    JSONObject jsonObject = result.optJSONObject("success");
                    Gson gson = new Gson();
                    List<ExpertArticleComment> comments = gson.fromJson(jsonObject.optString("educomment"), new TypeToken<List<ExpertArticleComment>>() {
                    }.getType());
                    // removeAll relies on ExpertArticleComment.equals to drop comments already
                    // shown, so a repeated load does not list them twice.
                    comments.removeAll(mList);
                    mList.addAll(comments);
                    adapter.notifyDataSetChanged();

                    //获取相关数据
                    article = gson.fromJson(result.optJSONObject("success").optString("edu"), Education.class);

                    // 文章点赞记录
                    List<EduPraise> praises = gson.fromJson(result.optJSONObject("success").optJSONArray("edugood").toString(), new TypeToken<List<EduPraise>>() {
                    }.getType());

                    praises.removeAll(eduPraiseList);
                    eduPraiseList.addAll(praises);
                    praiseAdapter.notifyDataSetChanged();

                    //文章发表时间
                    tv_time.setText(article.getCreate_time());
                    //文章作者
                    tv_name.setText("作者：" + article.getAuthor());
                    //文章正文
                    if (article != null) {
                        if (article.getContent() != null) {
                            tv_content.setVisibility(View.VISIBLE);
                            tv_content.setText(article.getContent());
                        }
                    }
                    //评论数量
                    commentCount = article.getCommentcount();

                    tv_comment.setText("评论" + String.valueOf(commentCount));
                    //点赞数量
                    priaseCount = article.getGoodcount();

                    tv_praise_count.setText(String.valueOf(priaseCount));

                    // The title string is parsed as the video URI. Playback starts only when the
                    // play button is tapped.
                    videoUri = Uri.parse(article.getTitle());
                    cvv_video.setVideoURI(videoUri);

                    // Runs after the praise list is filled so that the current user's praise can
                    // be found.
                    if (hasPraise()) {
                        setIVPraise();
                    } else {
                        setIVNoPraise();
                    }
                    // The image path from the server is appended to the site host to load the
                    // cover.
                    ImageLoader.getInstance().displayImage("https://www.medapp.example/" + article.getImg(),iv_play_bg,options);

                    //文章点击量+1
                    clickCount++;
                    sendBroadcasts();
                }
            }

            @Override
            public void onLoadFailure(String message) {

            }
        }).execute();
    }

    /**
     * 分页获取文章评论
     */
    final void getComments(final int page, boolean isShowDialog, boolean isResubmit) {
        RequestParams params = new RequestParams();
        params.put("eduid", eduid);
        params.put("page", String.valueOf(page));
        new HttpRequest(this, "https://www.medapp.example/app/mobileeducommentlist.do", params, isShowDialog, isResubmit, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject result) {
                if (1 == result.optInt("status")) {
                    Gson gson = new Gson();
                    // Comments of a page are parsed from the "success" string of the response.
                    List<ExpertArticleComment> comments = gson.fromJson(result.optString("success"), new TypeToken<List<ExpertArticleComment>>() {
                    }.getType());

                    // Only pages after the first toast when empty; an empty first page stays
                    // silent.
                    if (page > 1 && (null == comments || comments.size() <= 0)) {
                        UiUtils.showShortToast(FFmpegPreviewActivity.this, R.string.no_data);
                    }

                    // Comments already in mList are removed before the whole page is appended. For
                    // example, with mList [A,B,C] and a page [C,D], the result is [A,B,C,D], so
                    // the returned copy of C replaces the old one at the end.
                    if (null != comments) {
                        List<ExpertArticleComment> duplicates = new ArrayList<>();

                        for (ExpertArticleComment e : comments) {
                            if (mList.contains(e)) {
                                duplicates.add(e);
                            }
                        }

                        mList.removeAll(duplicates);
                        mList.addAll(comments);
                    }
                    adapter.notifyDataSetChanged();
                    // PAGE advances after every response with status 1, including an empty page.
                    PAGE++;

                    //通知ptrsv_article加载完毕
                    ptrsv_article.onRefreshComplete();
                }
            }

            @Override
            public void onLoadFailure(String message) {

                //通知ptrsv_article加载完毕
                ptrsv_article.onRefreshComplete();
            }
        }).execute();
    }

    /**
     * 弹出选择框询问是否确认删除评论
     *
     * @param index 需要删除的评论所在的索引
     */
    final void showDelConfirm(final int index) {
        // The dialog has one entry, so any choice means delete and the value of which is not
        // checked.
        String[] items = {"删除"};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delComment(index);
            }
        }).create().show();
    }



    @Override
    public void onPrepared(MediaPlayer mp) {
        // Buffering updates are the signal that the video is playable: a positive duration hides
        // the spinner and sets isEffective.
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                if(cvv_video.getDuration()>0){
                    video_pb.setVisibility(View.GONE);
                    isEffective = true;
                }
            }
        });

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Puts the cover and play button back and sets the same URI again so a later tap can
        // retry. Returning true marks the error as handled, so neither VideoView's own error
        // dialog nor the completion listener runs.
        video_pb.setVisibility(View.GONE);
        rl_bg.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        cvv_video.setVideoURI(videoUri);
        // The counter limits the toast to once per play attempt; the play button resets it.
        if(errorToastCount==0){
            UiUtils.showShortToast(this,"该视频暂时无法播放，请稍候重试！");
            errorToastCount++;
        }
        return true;
    }

    /**
     * 判断用户否为点赞用户
     *
     * @return true如果在用户列表中找到当前用户返回true，否则返回false
     */
    final boolean hasPraise() {
        // An empty or null list means the user has not praised. Otherwise each user id is turned
        // into a string and compared, so a userid of 42 matches docid "42".
        if (null == eduPraiseList || eduPraiseList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < eduPraiseList.size(); i++) {
            if (docid.equals(String.valueOf(eduPraiseList.get(i).getUserid()))) {
                return true;
            }
        }
        return false;
    }

    final void setIVPraise() {
    }

    final void setIVNoPraise() {
    }

    /**
     * 广播文章的点赞、评论和点击数量
     */
    final void sendBroadcasts() {
        // The broadcast carries the article id and all three counts under
        // MyVideoActivity.CHANGE_NUM, so receivers can update that article's entry.
        Intent intent = new Intent(MyVideoActivity.CHANGE_NUM);
        intent.putExtra("eduid", eduid);
        intent.putExtra("priaseCount", priaseCount);
        intent.putExtra("commentCount", commentCount);
        intent.putExtra("clickCount", clickCount);
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops playback and puts back the cover, play button and spinner. Clearing
        // isEffective means the next play waits for the buffering check again.
        if (cvv_video.isPlaying()) {
            cvv_video.pause();
        }

        isEffective = false;
        rl_bg.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        iv_play_bg.setVisibility(View.VISIBLE);
        video_pb.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data only goes to the superclass, so nothing is added.
        if (null == data) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case SEND_COMMENT:
                ExpertArticleComment expertArticleComment = (ExpertArticleComment) data.getSerializableExtra("result");
                // The new comment is inserted at the top, the count goes up by one, and the new
                // count is broadcast and shown on the label.
                mList.add(0, expertArticleComment);
                adapter.notifyDataSetChanged();
                commentCount++;
                sendBroadcasts();
                tv_comment.setText("评论" + String.valueOf(commentCount));
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
