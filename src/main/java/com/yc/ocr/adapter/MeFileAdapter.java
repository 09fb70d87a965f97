/*
 * Lists saved files, each row having share, delete and rename buttons, with an icon chosen by file
 * type. Deleting is only handed to the listener. Renaming reuses a single dialog: the edit button
 * records the row position in index, and the dialog's ok handler validates the name, renames on
 * disk with fixFileName, updates the entity in place, tells the listener and redraws the list.
 */
package com.yc.ocr.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.Toaster;
import com.yc.basis.utils.VideoUtil;
import com.yc.ocr.R;
import com.yc.ocr.dialog.EditCommonDialog;
import com.yc.ocr.utils.FileTypeUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class MeFileAdapter extends CommonRecyclerAdapter<FileEntity> {
    public MeFileAdapter(Context mContext, List<FileEntity> mDatas) {
        super(mContext, mDatas, R.layout.fragment_two_item);
        dialog =new EditCommonDialog(mContext);
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                String name = (String) o;
                // The whole name must consist of spaces or characters other than the listed ones,
                // with the dot excluded too. "scan 2" passes and "a.b" is rejected. An empty or
                // blank name passes here but then fails in fixFileName.
                String regex = "(\\x20|[^\\\\/:\\*\\?\\\"<>\\|.])*$"; // 只允许空格或除 \ / : * ? " < > | . 以外的字符
                boolean matches = Pattern.matches(regex, name);
                if (!matches) {
                    Toaster.toast("不支持 \"./:*?<>|");
                    return;
                }
                // Acts on the row whose edit button was pressed last, as stored in index.
                File file = fixFileName(MeFileAdapter.this.mDatas.get(index).url,name);
                if (file == null || !file.exists()) {
                    Toaster.toast("修改失败");
                    return;
                }
                Toaster.toast("修改成功");
                // file.getName() already carries the kept extension, so the row shows, for
                // example, "doc.jpg" rather than the typed "doc".
                MeFileAdapter.this.mDatas.get(index).name=file.getName();
                MeFileAdapter.this.mDatas.get(index).url=file.getAbsolutePath();
                if (listener!=null){
                    listener.update(index,file.getAbsolutePath(),file.getName());
                }
                //刷新列表
                notifyDataSetChanged();
            }
        });
    }
    private EditCommonDialog dialog;
    /**
     * Position of the row being renamed; convert writes it and the dialog's ok handler reads it.
     */
    private int index;
    /**
     * Scratch result of FileTypeUtils.getIcon for the row being bound; it has no meaning between
     * binds.
     */
    private int type;
    /**
     * Optional receiver of rename and delete events. This adapter never removes rows itself, so
     * deletion depends on it.
     */
    public upDataListener listener;
    public interface upDataListener{
        void update(int index,String url,String name);
        void delete(int index);
    }

    @Override
    public void convert(RecyclerViewHolder holder, FileEntity data, int position) {
        ImageView iv_two_item_icon = holder.getView(R.id.iv_two_item_icon);
        ImageView iv_two_item_fx = holder.getView(R.id.iv_two_item_fx);
        ImageView iv_two_item_sc = holder.getView(R.id.iv_two_item_sc);
        ImageView iv_two_item_bj = holder.getView(R.id.iv_two_item_bj);
        TextView tv_two_item_name = holder.getView(R.id.tv_two_item_name);
        TextView tv_two_item_desc = holder.getView(R.id.tv_two_item_desc);

        tv_two_item_name.setText(data.name);
        tv_two_item_desc.setText(data.time);

        iv_two_item_fx.setOnClickListener(view -> SystemShareUtils.shareFile(data.url));
        iv_two_item_sc.setOnClickListener(view -> {
            if (listener != null) {
                // Passes the position captured when the row was bound, which can be stale if the
                // list changed afterwards without a rebind.
                listener.delete(position);
            }
        });
        iv_two_item_bj.setOnClickListener(view -> {
           index=position;
            // Opens the shared dialog with the current name as its text.
            dialog.setData("确定","文件重命名",data.name);
        });
        // -1 loads the file itself as a rounded image, -2 shows a frame taken from a video, and
        // any other value is used as an image resource for the icon.
        type= FileTypeUtils.getIcon(data.name);
        if (type == -1) {
            GlideUtil.filletPhoto(data.url, iv_two_item_icon, 2);
        } else if (type == -2) {
            VideoUtil.setVideoPhoto(iv_two_item_icon, data.url);
        } else {
            GlideUtil.loadImage(type, iv_two_item_icon);
        }
    }
    //重命名文件或目录，文件保留原后缀名
    public static File fixFileName(String filePath,String newName) {
        // Returns null if the source is missing, the trimmed name is empty, another file already
        // has the new name or renameTo fails; otherwise the renamed file.
        File file = new File(filePath);
        if(!file.exists()) {
            return null;
        }
        newName=newName.trim();
        if("".equals(newName)||newName==null) {
            return null;
        }
        String newFilePath=null;
        // A directory gets the new name unchanged, with no extension kept.
        if(file.isDirectory()) {	//如果是目录
            newFilePath = filePath.substring(0,filePath.lastIndexOf("/"))+"/"+newName;
        }else {					//如果是文件
            // A file keeps the extension after the last dot of its own name, so "/x/scan.jpg"
            // renamed to "doc" becomes "/x/doc.jpg"; a name without a dot gets none. The path must
            // contain "/", or substring throws.
            newFilePath = filePath.substring(0,filePath.lastIndexOf("/"))+"/"+newName+(file.getName().contains(".")?file.getName().substring(file.getName().lastIndexOf(".")):"");
        }
        // Renaming to the current name is allowed, because the clash check below ignores a target
        // that equals the source path.
        File nfile = new File(newFilePath);
        // 不覆盖同名的其他文件
        if (nfile.exists() && !nfile.equals(file)) {
            return null;
        }
        try {
            // renameTo reports failure by returning false, for example when the target is on
            // another filesystem; that is mapped to null like the other failures.
            if (!file.renameTo(nfile)) {
                return null;
            }
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return nfile;
    }
}
