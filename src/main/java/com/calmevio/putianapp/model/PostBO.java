/*
 * A question-and-answer post with fifteen private fields behind getters and setters. The fields
 * cover id, title, content, attachments, tag, pinned thumbnail, author, time, category, reply
 * count, an accepted-answer flag, reward, state, anonymity and a local-draft marker. The only
 * constructor takes ten of them. attachs, postTag, thumbnailUrl, category and isLocalDraft keep
 * their defaults (null, 0 or false) until their setters run.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.List;

public class PostBO implements Serializable
{
    private static final long serialVersionUID = -7318778942674256448L;
    /**
     * Fixed to the fully qualified class name when the class loads.
     */
    public static String TAG = PostBO.class.getName();

    /**
     * 问答贴ID
     **/
    private int id;

    /**
     * 问答贴的标题
     **/
    private String title;

    /**
     * 贴子的内容
     **/
    private String content;

    /**
     * 帖子的图片集合、附近集合
     **/
    private List<AttachBO> attachs;

    /**
     * 回复状态
     **/
    private int postTag;

    /**
     * 置顶缩略图   为空不显示置顶
     **/

    private String thumbnailUrl;

    /**
     * 发贴人信息LO
     **/
    private UserBO postUser;

    /**
     * 发贴时间
     **/
    private String postTime;

    /**
     * 问答分类
     **/
    private PostCategoryBO category;

    /**
     * 回复数量
     **/
    private int replyCount;

    /**
     * 是否有采纳信息
     **/
    private int isQuestion;

    /**
     * 贴子奖励
     **/
    private int reward;

    /**
     * 贴子的状态
     **/
    private int questionState;

    /**
     * 是否匿名
     **/
    private boolean isAnonymous;

    /**
     * 临时字段用来判断是否是本地草稿
     **/
    private boolean isLocalDraft;

    /**
     * The only declared constructor, so Java provides no no-argument one, and every PostBO must be
     * created with all ten values.
     */
    public PostBO(int id, String title, String content, UserBO postUser, String postTime, int replyCount,
                  int isQuestion, int reward, int questionState, boolean isAnonymous)
    {
        this.id = id;
        this.title = title;
        this.content = content;
        this.postUser = postUser;
        this.postTime = postTime;
        this.replyCount = replyCount;
        this.isQuestion = isQuestion;
        this.reward = reward;
        this.questionState = questionState;
        this.isAnonymous = isAnonymous;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Returns the stored list, not a copy, and it stays null until setAttachs is called because
     * the constructor does not set it.
     */
    public List<AttachBO> getAttachs()
    {
        return attachs;
    }

    public void setAttachs(List<AttachBO> attachs)
    {
        this.attachs = attachs;
    }

    public UserBO getPostUser()
    {
        return postUser;
    }

    public void setPostUser(UserBO postUser)
    {
        this.postUser = postUser;
    }

    public String getPostTime()
    {
        return postTime;
    }

    public void setPostTime(String postTime)
    {
        this.postTime = postTime;
    }

    /**
     * Returns null until setThumbnailUrl is called, since the constructor leaves this field unset.
     */
    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns 0 until setPostTag is called, because the constructor does not set postTag.
     */
    public int getPostTag()
    {
        return postTag;
    }

    public void setPostTag(int postTag)
    {
        this.postTag = postTag;
    }

    /**
     * Returns null until setCategory is called, because the constructor does not take a category.
     */
    public PostCategoryBO getCategory()
    {
        return category;
    }

    public void setCategory(PostCategoryBO category)
    {
        this.category = category;
    }

    public int getReplyCount()
    {
        return replyCount;
    }

    public void setReplyCount(int replyCount)
    {
        this.replyCount = replyCount;
    }

    /**
     * Returns the int flag exactly as stored; its setter is setQuestion, and the pair does not
     * follow the usual getX/setX naming.
     */
    public int isQuestion()
    {
        return isQuestion;
    }

    public void setQuestion(int isQuestion)
    {
        this.isQuestion = isQuestion;
    }

    public int getReward()
    {
        return reward;
    }

    public void setReward(int reward)
    {
        this.reward = reward;
    }

    public int getQuestionState()
    {
        return questionState;
    }

    public void setQuestionState(int questionState)
    {
        this.questionState = questionState;
    }

    /**
     * The boolean field isAnonymous is exposed as isAnonymous and setAnonymous, without the "Is"
     * in the setter name.
     */
    public boolean isAnonymous()
    {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous)
    {
        this.isAnonymous = isAnonymous;
    }

    /**
     * Always false for a newly constructed post, since the constructor does not set it; only
     * setLocalDraft(true) changes it.
     */
    public boolean isLocalDraft()
    {
        return isLocalDraft;
    }

    public void setLocalDraft(boolean isLocalDraft)
    {
        this.isLocalDraft = isLocalDraft;
    }
}
