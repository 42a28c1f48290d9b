/*
 * Handles the callbacks for one app package download and then installs the downloaded archive.
 * Each progress callback writes the item's state to the row keyed by its appid_ through AppDBUtil
 * and also to the shared AppDownloadManager, so the two stay in step. On success the row is
 * deleted. Depending on apptype, the archive then goes to ExmobiUtil for install or update, or it
 * is unzipped into the app directory, either as a full replacement or as a patch driven by
 * diff.xml. Dialogs and toasts are controlled by flags fixed at construction. The waitDialog field
 * is shared between the install step and the listeners that dismiss it.
 */
package com.welmerex.mobileark.biz.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiListener;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
import com.welmerex.util.FileUtils;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

/**
 * Extends afinal's AjaxCallBack typed to File, so onSuccess receives the file the HTTP layer
 * wrote. One instance serves one AppDownloadItem, and that item is changed in place. The same
 * reference is handed to the database and to the manager, so both see the updated fields.
 */
public class AppDownloadCallback extends AjaxCallBack<File>
{

    private static final String TAG = AppDownloadCallback.class.getSimpleName();

    private AppDownloadItem downItem;
    private Context context;
    private AppDBUtil appDb;
    private Handler handler = null;
    /**
     * Set only when isShowDialog is true. Each dismiss site checks it for null, because an error
     * can be reported before any dialog was created.
     */
    Dialog waitDialog;

    boolean isShowDialog = true;
    boolean isShowToast = true;

    /**
     * Note the parameter order: isShowToast comes before isShowDialog. Each callback builds its
     * own AppDBUtil from the given context.
     */
    public AppDownloadCallback(AppDownloadItem downItem, Context context,
            boolean isShowToast, boolean isShowDialog){
        this.downItem = downItem;
        this.context = context;
        this.isShowDialog = isShowDialog;
        this.isShowToast = isShowToast;
        appDb = new AppDBUtil(context);
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, downItem.getName_() + "：开始下载");
        // Download state 7 and a uuid taken from the current millisecond time are set before any
        // bytes arrive. The row matching appid_ is then rewritten from the whole bean.
        downItem.setDownloadState(7);
        downItem.setUuid(System.currentTimeMillis());
        appDb.updateValuesByJavaBean("appid_=?",
                new String[] {downItem.getAppid_()},
                downItem);
        // Pushes the same changed item to the manager so its listeners reflect the start.
        AppDownloadManager.getInstance().updateAppDownLoadInfo(downItem);
        super.onStart();

    }

    @Override
    public void onLoading(long count, long current)
    {

        Log.d(TAG, downItem.getName_() + "：下载中...");
        L.d(TAG, "app downLoad Progress:" + downItem.getAppid_()
                + ",currentBytes:" + current + ",totalBytes:" + count);
        // The product is computed in long before the cast to int. For example, current 512000 of
        // count 2048000 gives 51200000 / 2048000 = 25, which is stored as "25%".
        int pc = (int) (current * 100 / count);
        downItem.setPercentage(pc + "%");
        downItem.setProgressCount(count);
        downItem.setCurrentProgress(current);
        int appSize_ = downItem.getAppSize_();
        // When the item carries no positive size, the total byte count reported by the transfer
        // fills appSize_ (cast to int), its readable description and fileSize.
        if (appSize_ <= 0)
        {
            downItem.setAppSize_((int) count);
            downItem.setAppSizeDescription_(Utils
                    .getNetFileSizeDescription(count));
            downItem.setFileSize(downItem.getAppSizeDescription_());
        }
        // State 2 and the byte counts are persisted on every progress tick, so the row holds the
        // latest figures.
        downItem.setDownloadState(2);
        appDb.updateValuesByJavaBean(
                "appid_=?",
                new String[] {downItem.getAppid_()},
                downItem);
        AppDownloadManager.getInstance().updateAppDownLoadProgress(downItem,
                current, count);
        super.onLoading(count, current);
    }

    @Override
    public void onSuccess(final File downloadedFile, Header[] headers)
    {

        Log.d(TAG, downItem.getName_() + "：下载完成");

        // State 6 is set on the in-memory item only, because the row is deleted on the next line.
        downItem.setDownloadState(6);

        appDb.deleteItem("appid_=?", new String[] {downItem.getAppid_()});

        // Rescans downloaded apps now that the row is gone.
        AppDownloadManager.getInstance().searchDownloadedApp(context);

        // Installation reads the archive from the item's filePath, not from the File argument. If
        // nothing exists there, no install step runs and no message is shown.
        final File zipFile = new File(downItem.getFilePath());
        if (zipFile.exists())
        {

            // Apptype "1" goes through the Exmobi runtime. Other types are unzipped into the
            // directory that Utils.getAppDirectory derives from appid_.
            if (downItem.isExmobi())
            {
                doExmobiAppBiz(zipFile, headers);
            } else
            {
                String appDirectory = Utils.getAppDirectory(downItem
                        .getAppid_());
                // doNormalAppBiz catches its own exceptions, so the workspace refresh and the
                // broadcast below still run after a failed unzip.
                doNormalAppBiz(downloadedFile, appDirectory, zipFile);

                AppUtils.refreshWorkSpaceStatus(context);
                doUpdateModulesBroadcost(context);
            }

        }

    }

    /**
     * Sends a broadcast with a fixed action and no extras, for receivers registered to reload
     * their module list.
     */
    private void doUpdateModulesBroadcost(Context context)
    {

        L.d(TAG, "send receiver REFRESH_MODULE_ACTION");
        Intent intent = new Intent();
        intent.setAction("com.fh.refresh.exmobimodule.action");
        context.sendBroadcast(intent);
    }

    /**
     * The headers are ignored; the call passes straight through.
     */
    private void doExmobiAppBiz(File zipFile, Header[] headers)
    {

        doExmobiAppOp(zipFile);
    }

    private void doExmobiAppOp(File zipFile)
    {

        String appid_ = downItem.getAppid_();
        // The runtime is initialised on first use with the BCS URLs and a pad/phone flag from
        // ActivityUtil.isPad. If init throws, no install is attempted and showInstallError reports
        // it.
        boolean isInit = ExmobiUtil.isInit();
        if (isInit)
        {
            doExmobiBiz(zipFile, appid_);
        } else
        {
            try
            {
                ExmobiUtil.init(context, GlobalSet.BCS_URL,
                        GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
                doExmobiBiz(zipFile, appid_);
            } catch (Exception e)
            {
                L.d("Exmobi init", e.getMessage());
                showInstallError();
            }
        }
        // These run on every path, including after a failed init, so the item leaves the manager's
        // download list once this method returns.
        AppDownloadManager.getInstance().searchDownloadedApp(context);
        AppDownloadManager.getInstance().remove(downItem);
    }

    private void doExmobiBiz(final File zipFile, final String appid_)
    {

        // The INSTALL ordinal selects setupApp. Every other install_state value goes to upadateApp
        // together with the item's update_State.
        int installState = downItem.getInstall_state();

        if (installState == AppDataInfo.INSTALL_STATE.INSTALL.ordinal())
        {
            if (isShowDialog)
            {
                // The dialog is attached to whatever activity ActivityManager reports as current,
                // and touching outside it does not dismiss it.
                waitDialog = WaitDialog.createLoadingDialog(ActivityManager
                        .getScreenManager().currentActivity(), Utils
                        .getString(R.string.app_installing));
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.show();
            }

            try
            {
                // 安装应用
                ExmobiUtil.setupApp(context, appid_, zipFile.getAbsolutePath(),
                        new ExmobiListener()
                        { // 应用安装监听器
                            @Override
                            public void onSuccess(int operationType)
                            {
                                if (isShowToast)
                                {
                                    Toast.makeText(
                                            context,
                                            Utils.getString(R.string.app_install_success),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // After a successful install, the size description is recorded
                                // against appid_ and the ecid from the current settings. The
                                // downloaded and installed lists are then refreshed, and
                                // refreshManager deletes the archive.
                                OaSetInfo settinfo = Global.getInstance()
                                        .getSettinfo();
                                ExmobiDB.getInstance().insertFileSize(appid_,
                                        settinfo.getEcid(),
                                        downItem.getAppSizeDescription_());
                                AppDownloadManager.getInstance()
                                        .searchDownloadedApp(context);
                                AppManager.getInstance().notifyObservers();
                                refreshManager(zipFile);

                                AppUtils.refreshWorkSpaceStatus(context);

                                // In this listener the dialog is dismissed last, after the
                                // refreshes; the update listener dismisses it first.
                                if (isShowDialog && waitDialog != null)
                                {
                                    waitDialog.dismiss();
                                }

                            }

                            @Override
                            public void onError(int operationType, int errorCode)
                            {
                                if (isShowDialog && waitDialog != null)
                                {
                                    waitDialog.dismiss();
                                }
                                // A failed install deletes the archive, so a retry needs a new
                                // download.
                                zipFile.delete();
                                if (isShowToast)
                                {
                                    Toast.makeText(
                                            context,
                                            Utils.getString(R.string.app_install_fail)
                                                    + "openationType:"
                                                    + operationType
                                                    + ",errorCode:" + errorCode,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (Exception e)
            {
                // Exceptions thrown by setupApp itself go to showInstallError, which also
                // dismisses any dialog already shown.
                e.printStackTrace();
                showInstallError();
            }
        } else
        {
            // Passed to the runtime along with the archive. The item defaults it to the
            // UPDATE_STATE.ALL ordinal.
            int update_State = downItem.getUpdate_State();
            if (isShowDialog)
            {
                waitDialog = WaitDialog.createLoadingDialog(ActivityManager
                        .getScreenManager().currentActivity(), Utils
                        .getString(R.string.app_installing));
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.show();
            }
            try
            {
                L.d("exmobi update_State:", downItem.getAppid_() + ":"
                        + update_State);
                ExmobiUtil.upadateApp(
                        context,
                        appid_,
                        update_State,
                        zipFile.getAbsolutePath(),
                        new ExmobiListener()
                        { // 应用更新监听器
                            @Override
                            public void onSuccess(int operationType)
                            {

                                if (isShowDialog && waitDialog != null)
                                {
                                    waitDialog.dismiss();
                                }
                                if (isShowToast)
                                {
                                    Toast.makeText(
                                            context,
                                            Utils.getString(R.string.app_update_success),
                                            Toast.LENGTH_SHORT).show();
                                }
                                OaSetInfo settinfo = Global.getInstance()
                                        .getSettinfo();
                                // The update path calls updateFileSize, whereas the install
                                // listener calls insertFileSize.
                                ExmobiDB.getInstance().updateFileSize(appid_,
                                        settinfo.getEcid(),
                                        downItem.getAppSizeDescription_());
                                AppManager.getInstance().notifyObservers();
                                refreshManager(zipFile);
                                // The workspace is refreshed only when install_state is the UPDATE
                                // ordinal. Other non-INSTALL states reach this listener without
                                // that refresh.
                                if (downItem.getInstall_state() == AppDataInfo.INSTALL_STATE.UPDATE
                                        .ordinal())
                                {
                                    AppUtils.refreshWorkSpaceStatus(context);
                                }
                                L.d(TAG, "exmobi app update success");
                            }

                            @Override
                            public void onError(int operationType, int errorCode)
                            {
                                if (isShowDialog && waitDialog != null)
                                {
                                    waitDialog.dismiss();
                                }
                                zipFile.delete();
                                if (isShowToast)
                                {
                                    Toast.makeText(
                                            context,
                                            Utils.getString(R.string.app_install_fail)
                                                    + "openationType:"
                                                    + operationType
                                                    + ",errorCode:" + errorCode,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (Exception e)
            {
                e.printStackTrace();
                showInstallError();
            }
        }

    }

    /**
     * Shared error path for init failures and synchronous setup or update exceptions. Both outputs
     * honour the constructor flags.
     */
    private void showInstallError()
    {
        if (isShowDialog && waitDialog != null)
        {
            waitDialog.dismiss();
        }
        if (isShowToast)
        {
            Toast.makeText(context,
                    Utils.getString(R.string.app_install_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the downloaded archive and rescans installed widgets. Only the two success listeners
     * call it.
     */
    private void refreshManager(File zipFile)
    {

        zipFile.delete();
        AppManager.getInstance().searchInstalledWidget();

    }

    /**
     * HTML5 apps whose install_state is UPDATE and whose update_State is ADD are patched in place
     * by doDiffOperation. Every other case replaces the whole app directory.
     */
    private void doNormalAppBiz(final File downloadedFile,
            String appDirectory, File zipFile)
    {

        try
        {
            if (downItem.isHtml5())
            {

                int installState = downItem.getInstall_state();

                if (installState == AppDataInfo.INSTALL_STATE.UPDATE.ordinal())
                {

                    L.d("html5 update_State:", downItem.getAppid_() + ":"
                            + downItem.getUpdate_State());
                    if (downItem.isDiffUpdate())
                    {
                        // diff更新
                        doDiffOperation(appDirectory, zipFile);
                    } else
                    {
                        doInstallOperation(appDirectory, zipFile);
                    }
                } else
                {
                    doInstallOperation(appDirectory, zipFile);
                }
            } else
            {
                doInstallOperation(appDirectory, zipFile);
            }

            // Reached only if the unzip step did not throw. Both helpers rethrow as
            // RuntimeException, so a failure skips these updates and the success toast.
            AppManager.getInstance().searchInstalledWidget();
            AppDownloadManager.getInstance().updateAppData(downItem);
            AppDownloadManager.getInstance().remove(downItem);

            // Only when isInstall is 1 are Android packages handed to Utils.installAndroidApp; in
            // that same case HTML5 apps get a toast whose text depends on whether install_state is
            // UPDATE.
            if (downItem.isInstall())
            {
                if (downItem.isAndroid())
                {
                    // is android install
                    Utils.installAndroidApp(downItem.getAppid_(), context);
                } else if (downItem.isHtml5() && isShowToast)
                {

                    Toast.makeText(
                            context,
                            downItem.getInstall_state() == AppDataInfo.INSTALL_STATE.UPDATE
                                    .ordinal() ? Utils
                                    .getString(R.string.app_update_success)
                                    : Utils.getString(R.string.app_install_success),
                            Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e)
        {
            // On failure, the file from the HTTP layer is deleted and the item is removed from the
            // manager, with a toast that ignores isShowToast.
            extracted(downloadedFile);
            e.printStackTrace();
        }
    }

    /**
     * Has its own try/catch so errors during cleanup stay out of the caller's catch block.
     */
    private void extracted(File downloadedFile)
    {
        try
        {
            downloadedFile.delete();
            AppDownloadManager.getInstance().remove(downItem);
            Toast.makeText(
                    context,
                    downItem.getName_()
                            + Utils.getString(R.string.app_download_fail1),
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable throwable, String strMsg)
    {
        throwable.printStackTrace();
        L.d(TAG, downItem.getName_() + "：下载失败" + "  failure:"
                + strMsg);

        // This toast is shown regardless of isShowToast.
        Toast.makeText(
                context,
                downItem.getName_()
                        + Utils.getString(R.string.app_download_fail2),
                Toast.LENGTH_SHORT).show();

        // fileSize is cleared only when no size description exists. Otherwise the size already
        // known from the item or from onLoading is kept.
        if (TextUtils.isEmpty(downItem.getAppSizeDescription_()))
        {
            downItem.setFileSize("");
        }

        // State 5 is persisted and, unlike onSuccess, the row is kept, so the failed download
        // stays on record.
        downItem.setDownloadState(5);
        appDb.updateValuesByJavaBean(
                "appid_=?",
                new String[] {downItem.getAppid_()},
                downItem);
        AppDownloadManager.getInstance().remove(downItem);
        // Stops the DownloadFile attached to the item, if there is one.
        if (downItem != null && downItem.getDownloadFile() != null)
        {
            downItem.getDownloadFile().stopDownload();
        }
        super.onFailure(throwable, strMsg);
    }

    /**
     * Unzips the diff archive into a folder named from appDirectory plus the current millis, and
     * reads diff.xml from it. It applies all delete entries and then all add entries to
     * appDirectory. The finally block removes the temporary folder and the archive whatever the
     * outcome.
     */
    private void doDiffOperation(String appDirectory, File diffZip)
    {

        String zipDiffPath = appDirectory + System.currentTimeMillis();
        L.d("zipDiffPath:" + zipDiffPath);
        File difffile = new File(zipDiffPath);
        try
        {
            if (!difffile.exists())
            {
                difffile.mkdir();
            }
            ZipUtil.unZip(diffZip.getAbsolutePath(), zipDiffPath + "/");

            String diffFilePath = zipDiffPath + "/diff.xml";
            // Without diff.xml nothing is applied, yet the extracted files and the archive are
            // still deleted.
            if (new File(diffFilePath).exists())
            {
                DomElement diffDomElement = DomParser.parseXmlFile(
                        diffFilePath, context);
                ArrayList<DomElement> addlist = diffDomElement
                        .selectChildNodes("add");
                ArrayList<DomElement> deletelist = diffDomElement
                        .selectChildNodes("delete");
                File oldfile;
                File appBase = new File(appDirectory);
                // Delete entries run before add entries. Each entry's text drops its first
                // character before being appended, so "/js/a.js" becomes appDirectory + "js/a.js".
                for (DomElement addelement : deletelist)
                {
                    String filetype = addelement.getAttribute("filetype");
                    String filetpath = addelement.getText().substring(1);
                    oldfile = new File(appDirectory + filetpath);
                    // Entries whose canonical path falls outside appDirectory, for example ones
                    // using "..", are skipped rather than deleted.
                    if (!isWithinDirectory(appBase, oldfile))
                    {
                        continue;
                    }
                    FileUtils.deleteFileSafely(oldfile);
                    L.d("diffupadte cmd:" + addelement.getName() + "   "
                            + filetype + "   " + filetpath);
                }
                for (DomElement addelement : addlist)
                {
                    String filetype = addelement.getAttribute("filetype");
                    String filetpath = addelement.getText().substring(1);

                    // An add entry is applied only if both its destination under appDirectory and
                    // its source under the temporary folder resolve inside their bases.
                    if (!isWithinDirectory(appBase, new File(appDirectory
                            + filetpath))
                            || !isWithinDirectory(difffile, new File(
                                    zipDiffPath + "/" + filetpath)))
                    {
                        continue;
                    }

                    // For filetype "file", the old file is replaced by a new empty file before the
                    // copy. Any other type is copied onto the target path as a folder.
                    if (filetype.equals("file"))
                    {
                        oldfile = new File(appDirectory + filetpath);
                        if (oldfile.exists())
                        {
                            oldfile.delete();
                        }
                        oldfile.createNewFile();
                        FileUtils.copyFolder(new File(zipDiffPath + "/"
                                + filetpath), oldfile);
                    } else
                    {
                        oldfile = new File(appDirectory + filetpath);
                        FileUtils.copyFolder(new File(zipDiffPath + "/"
                                + filetpath), oldfile);
                    }
                    L.d("diffupadte cmd:" + addelement.getName() + "   "
                            + filetype + "   " + filetpath);
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            // Rethrown unchecked so doNormalAppBiz's catch runs its cleanup and failure toast.
            throw new RuntimeException(e);
        } finally
        {
            FileUtils.deleteFolder(difffile);
            diffZip.delete();
        }
    }

    /**
     * Compares canonical paths, so symbolic links and ".." segments are resolved first. The
     * separator appended to the base stops a sibling such as "/apps/a10" from matching the base
     * "/apps/a1".
     */
    private static boolean isWithinDirectory(File base, File target)
            throws IOException
    {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath
                : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Moves the current app directory aside under a name with a millisecond suffix, then unzips
     * the new archive into appDirectory. On failure, the partial directory is removed, the old one
     * is renamed back, and the error is rethrown.
     */
    private void doInstallOperation(String appDirectory, File zipFile)
    {

        File oriFile = new File(appDirectory);
        String path = appDirectory + System.currentTimeMillis();
        File to = new File(path);

        // 重命名文件
        oriFile.renameTo(to);

        try
        {
            ZipUtil.unZip(zipFile.getAbsolutePath(), appDirectory);
            zipFile.delete();
            // The backup is deleted only after the unzip succeeded and the archive was removed.
            FileUtils.deleteFolder(to);
            // delete app folder
        } catch (Exception e)
        {
            e.printStackTrace();
            FileUtils.deleteFolder(oriFile);
            to.renameTo(oriFile);
            throw new RuntimeException(e);
        }
    }

}
