/*
 * ListView adapter for the post editor, where a post is an ordered mix of text blocks and images
 * stored in items. The two layouts are registered in order, so view type 0 is a text row and 1 is
 * an image row, matching getItemViewType. Text typed in a row flows back into items through one
 * shared MessageTextWatcher, which is attached while an edit text has focus and writes to
 * focusedPosition, set on touch. Each row's add button offers a new text block or a photo pick or
 * capture after it; the delete button confirms and then removes the row. The first row has no
 * delete button.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.model.ShowPuntianPostImageOrMsgBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.EditTextScrollView;
import com.calmevio.putianapp.widget.MessageDialog2;
import com.calmevio.putianapp.widget.PhotoChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPutianPressPostAdapter extends BaseAdapter {

    /**
     * This is the caller's list, not a copy; adding and deleting rows changes it in place.
     */
    private List<ShowPuntianPostImageOrMsgBO> items = null;
    private ShowPutianPressPostActivityNew activity;
    /**
     * Index of the text row last touched, or -1 for none. It is reset after add and delete actions
     * so the watcher stops writing text.
     */
    private int focusedPosition = -1;
    private MessageTextWatcher textWatcher;
    private ListView listView;
    /**
     * Each list index is a view type, so the order of the addViewType calls must match
     * getItemViewType: text at 0, image at 1.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<>();

    public ShowPutianPressPostAdapter(Activity activity, List<ShowPuntianPostImageOrMsgBO> items, ListView listView) {
        this.items = items;
        // The activity must be a ShowPutianPressPostActivityNew, or the cast fails here.
        // showInsertOptions relies on its setListSelection.
        this.activity = (ShowPutianPressPostActivityNew) activity;
        this.listView = listView;
        addViewType(R.layout.item_show_press_post_edit_layout);
        addViewType(R.layout.item_show_press_post_image_layout);
    }

    public void addViewType(int layoutId){
        viewTypes.add(layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        // 0-表示文本
        return items.get(position).isText ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Returns the number of registered layouts, and never less than 1.
        return viewTypes.size() == 0 ? 1:viewTypes.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Row data is read straight from items, so getItem returns null and getItemId returns 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder2 holder;
        final ShowPuntianPostImageOrMsgBO item = items.get(position);
        int type = getItemViewType(position);


        // Only the holder fields for this row's type are filled. A text holder has no imageView,
        // and an image holder has no messageEdit or contentScroll.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(viewTypes.get(type), null);
            holder = new ViewHolder2();
            if(type == 0) {
                holder.contentScroll = (EditTextScrollView) convertView.findViewById(R.id.parent_content_sv);
                holder.messageEdit = (EditText) convertView.findViewById(R.id.item_show_pressPost_eidt_edit_message);
                holder.contentScroll.setParentListView(listView ,holder.messageEdit);
                holder.contentScroll.setLimitLineCount(5);

                holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_show_pressPost_eidt_image_delete);
                holder.addButton = (ImageView) convertView.findViewById(R.id.item_show_pressPost_eidt_image_add);
            }else {
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_show_pressPost_image_image);
                holder.addButton = (ImageView) convertView.findViewById(R.id.item_show_pressPost_image_image_add);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_show_pressPost_image_image_delete);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        if (item != null) {
            if (type == 0) {

                // The warning toast appears on every bind of a row flagged isCheckFail, not just
                // once.
                if(item.isCheckFail){
                    UiUtils.showMessage(activity,"内容不能为空！");
                }

                // Listeners are set again on each bind because views are recycled and each
                // listener captures the current position.
                holder.messageEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_UP) {

                            // Returning false below lets the EditText still take the touch as
                            // usual.
                            focusedPosition = position;
                        }

                        return false;
                    }
                });
                holder.messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText mEdit = (EditText) v;
                        if (textWatcher == null){
                            textWatcher = new MessageTextWatcher();
                        }
                        // The watcher is attached only while a row is focused. Setting text on
                        // unfocused recycled rows therefore never writes into items.
                        if (hasFocus) {

                            mEdit.addTextChangedListener(textWatcher);

                        } else {

                            mEdit.removeTextChangedListener(textWatcher);
                        }
                    }
                });

                //清除焦点
                holder.messageEdit.clearFocus();
                //重新获取焦点
                if (focusedPosition != -1 && focusedPosition == position) {
                    holder.messageEdit.requestFocus();
                }

                // If this row holds focus, the attached watcher stores the same text back, so
                // TextMsg does not change. The cursor is then placed at the end.
                holder.messageEdit.setText(item.TextMsg);
                holder.messageEdit.setSelection(holder.messageEdit.getText().length());

            } else {

                ImageLoader2.loadImage(activity, item.ImageUrl,holder.imageView,10);

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
        // The first row can never be deleted, because its delete button is hidden.
        if (position == 0){
            holder.deleteButton.setVisibility(View.GONE);
        }else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInsertOptions(position);
                // focusedPosition is cleared so that text set while the list rebinds after an
                // insert is not written into items.
                focusedPosition = -1;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);
                builder.setMessage("确定删除？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // For an image row, the path is dropped from
                                        // SelectedPhotos. The file itself is deleted only if its
                                        // path lies under "/calmevio/putian/".
                                        if (!items.get(position).isText) {
                                            //从已选图片中移除
                                            for (int k = 0; k < SelectedPhotos.paths.size(); k++) {
                                                if (SelectedPhotos.paths.get(k).equals(items.get(position).ImageUrl))
                                                    SelectedPhotos.paths.remove(k);
                                            }

                                            //删除该图片
                                            if(items.get(position).ImageUrl.contains("/calmevio/putian/")) {
                                                deleteLocalImage(items.get(position).ImageUrl);
                                            }
                                        }

                                        // position is the index captured at bind time;
                                        // notifyDataSetChanged then rebinds every row with new
                                        // indexes.
                                        items.remove(position);
                                        notifyDataSetChanged();

                                    }
                                })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                builder.create().show();

                // This reset happens as soon as the dialog is shown, whether or not the user
                // confirms.
                focusedPosition = -1;

            }
        });

        return convertView;
    }

    private void showInsertOptions(final int position){
        PhotoChoiceDialog.Builder builder = new PhotoChoiceDialog.Builder(activity);
        builder.setTextListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Inserts an empty text block directly after this row and scrolls the list to it.
                items.add(position+1,new ShowPuntianPostImageOrMsgBO("","",true));
                notifyDataSetChanged();
                activity.setListSelection(position+1);
            }
        });
        builder.setPictureListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // RxPermissions emits one Boolean that is true only when all three permissions are
                // granted. On success, the pick limit is set to 15 and the album is started with
                // request code 99. The insert index position+1 is passed along so the activity
                // knows where to place the chosen images.
                new RxPermissions(activity)
                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new EmptyObserver() {
                            @Override
                            public void onNext(Object o) {
                                this.onPermissionResult((Boolean) o);
                            }

                            public void onPermissionResult(Boolean granted) {
                                if (granted) {
                                    App.photoPickLimit = 15;
                                    Intent intent = new Intent(activity, PhotoAlbumShowActivity.class);
                                    intent.putExtra("position", position + 1);
                                    UiUtils.startIntentForResult(activity, intent, 99);
                                } else {
                                    UiUtils.showMessage(activity, activity.getString(R.string.permission_err, "照相机相关"));
                                }
                            }
                        });


            }
        });
        builder.setCameraListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new RxPermissions(activity)
                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new EmptyObserver() {
                            @Override
                            public void onNext(Object o) {
                                this.onPermissionResult((Boolean) o);
                            }

                            public void onPermissionResult(Boolean granted) {
                                if (granted) {
                                    App.photoPickLimit = 15;
                                    Intent intent = new Intent(activity, PhotoAlbumShowActivity.class);
                                    intent.putExtra("position", position + 1);
                                    // The same as the album path, except the camera extra is set.
                                    intent.putExtra("camera",true);
                                    UiUtils.startIntentForResult(activity, intent, 99);
                                } else {
                                    UiUtils.showMessage(activity, activity.getString(R.string.permission_err, "照相机相关"));
                                }
                            }
                        });


            }
        });
        builder.create().show();
    }


    /**
     * Lists only the files directly inside the external-storage folder calmevio/putian, with no
     * recursion. It deletes the file whose getPath() string exactly equals path, then removes it
     * from the media store. Any exception is printed and ignored.
     */
    private void deleteLocalImage(String path){

        try {
            //删除已经拍照的图片
            String sdcardDir = Environment.getExternalStorageDirectory() + "/calmevio/putian/";

            File localDir = new File(sdcardDir);
            File[] localFiles = localDir.listFiles();
            //删除后从相册中移除
            if (localFiles != null) {
                for (File file : localFiles) {
                    if (file.isFile()) {
                        if(path.equals(file.getPath())) {
                            //delete file;
                            Log.e("mFile.delete", "File delete success");
                            file.delete();
                            ImageUtil.removeFromMediaStore(activity, file);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 输入框监听
     */
    class MessageTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // focusedPosition is -1 after an add or delete, and then the text is not stored. The
            // watcher depends on the touch listener having set it first.
            if (focusedPosition == -1) {
                return;
            }
            items.get(focusedPosition).TextMsg = s.toString();
        }
    }

    /**
     * 列表项的控件
     */
    public class ViewHolder2 {
        /**
         * Only the fields matching the row's view type are set; the others stay null.
         */
        public ImageView imageView;
        public EditText messageEdit;
        public ImageView addButton;
        public ImageView deleteButton;
        public EditTextScrollView contentScroll;
    }
}
