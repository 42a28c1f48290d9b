/*
 * Holds one app download's metadata and progress as a serializable bean that afinal maps to the
 * mobark_appdownload table, where AppDownloadCallback rewrites rows keyed by appid_. The apptype
 * codes "1", "2" and "4" choose the install path through isExmobi, isAndroid and isHtml5.
 * install_state and update_State hold AppDataInfo enum ordinals that choose between install, full
 * update and diff update. equals and hashCode both use appid_ plus apptype.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.apache.commons.lang.StringUtils;

@Table(name = "mobark_appdownload")
public class AppDownloadItem implements Serializable
{

    private static final long serialVersionUID = 8091238077736144186L;

    private String appid_;
    private String name_;
    private String version_;
    private int appSize_;
    private String appSizeDescription_;
    private String type_;
    private String defaultSrc_;
    private String downloadurl;
    private String apprule;
    private String fileSize;
    /**
     * Defaults to "1", so an item whose type is never set takes the Exmobi path.
     */
    private String apptype = "1";

    private DownloadFile downloadFile;
    private long uuid;
    private long progressCount = 0;
    private long currentProgress = 0;
    private String filePath;
    private int downloadState = 0;
    /**
     * The initial text puts the sign before the digit, whereas onLoading writes values such as
     * "25%".
     */
    private String percentage = "%0";

    private String apppackage;

    /**
     * Stored as an int; only the value 1 counts as true in isInstall().
     */
    private int isInstall = 0;

    public int getIsInstall()
    {

        return isInstall;
    }

    public void setIsInstall(int isInstall)
    {

        this.isInstall = isInstall;
    }

    public boolean isInstall()
    {

        boolean isInstall = this.isInstall == 1;
        return isInstall;
    }

    private int install_state = 0;
    /**
     * Defaults to the ALL ordinal, for which isDiffUpdate returns false.
     */
    private int update_State = AppDataInfo.UPDATE_STATE.ALL.ordinal();

    public int getInstall_state()
    {
        return install_state;
    }

    public boolean isDiffUpdate()
    {
        // True only for the ADD ordinal. The callback then patches files from diff.xml instead of
        // replacing the directory.
        return update_State == AppDataInfo.UPDATE_STATE.ADD.ordinal();
    }

    public void setInstall_state(int install_state)
    {
        this.install_state = install_state;
    }

    public int getUpdate_State()
    {
        return update_State;
    }

    public void setUpdate_State(int update_State)
    {
        this.update_State = update_State;
    }

    /**
     * Tests install_state, not update_State, against the UPDATE ordinal.
     */
    public boolean isExmobiUpdate()
    {
        return install_state == AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
    }

    public boolean isExmobi()
    {
        // Each type test compares the whole string, so values such as "01" or " 1" match none of
        // them.
        return apptype != null && "1".equals(apptype);
    }

    public boolean isAndroid()
    {
        return apptype != null && "2".equals(apptype);
    }

    public boolean isHtml5()
    {
        return apptype != null && "4".equals(apptype);
    }

    public String getType_()
    {
        return type_;
    }

    public void setType_(String type_)
    {
        this.type_ = type_;
    }

    public boolean isThirdDownload()
    {
        // True only for exactly "1", the value setThirdDownload writes.
        return (StringUtils.isNotEmpty(type_) && "1".equals(type_));
    }

    public void setThirdDownload()
    {
        this.type_ = "1";
    }

    public String getAppid_()
    {
        return appid_;
    }

    public void setAppid_(String appid_)
    {
        this.appid_ = appid_;
    }

    public String getName_()
    {
        return name_;
    }

    public void setName_(String name_)
    {
        this.name_ = name_;
    }

    public String getVersion_()
    {
        return version_;
    }

    public void setVersion_(String version_)
    {
        this.version_ = version_;
    }

    public int getAppSize_()
    {
        return appSize_;
    }

    public void setAppSize_(int appSize_)
    {
        this.appSize_ = appSize_;
    }

    public String getAppSizeDescription_()
    {
        return appSizeDescription_;
    }

    public void setAppSizeDescription_(String appSizeDescription_)
    {
        this.appSizeDescription_ = appSizeDescription_;
    }

    public String getDefaultSrc_()
    {
        return defaultSrc_;
    }

    public void setDefaultSrc_(String defaultSrc_)
    {
        this.defaultSrc_ = defaultSrc_;
    }

    public String getDownloadurl()
    {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl)
    {
        this.downloadurl = downloadurl;
    }

    public String getApprule()
    {
        return apprule;
    }

    public void setApprule(String apprule)
    {
        this.apprule = apprule;
    }

    public String getApptype()
    {
        return apptype;
    }

    public void setApptype(String apptype)
    {
        this.apptype = apptype;
    }

    public String getApppackage()
    {
        return apppackage;
    }

    public void setApppackage(String apppackage)
    {
        this.apppackage = apppackage;
    }

    public long getProgressCount()
    {
        return progressCount;
    }

    public void setProgressCount(long progressCount)
    {
        this.progressCount = progressCount;
    }

    public long getCurrentProgress()
    {
        return currentProgress;
    }

    public void setCurrentProgress(long currentProgress)
    {
        this.currentProgress = currentProgress;
    }

    public int getDownloadState()
    {
        return downloadState;
    }

    public void setDownloadState(int downloadState)
    {
        this.downloadState = downloadState;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public DownloadFile getDownloadFile()
    {
        return downloadFile;
    }

    public void setDownloadFile(DownloadFile downloadFile)
    {
        this.downloadFile = downloadFile;
    }

    public String getPercentage()
    {
        return percentage;
    }

    public void setPercentage(String percentage)
    {
        this.percentage = percentage;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only the argument's fields are checked for emptiness. Two items match when the
        // argument's appid_ and apptype are non-empty and equal this item's. An item with an empty
        // appid_ never equals anything, itself included.
        boolean flag = false;
        if (o instanceof AppDownloadItem)
        {
            AppDownloadItem ad = (AppDownloadItem) o;
            if (StringUtils.isNotEmpty(ad.appid_)
                    && StringUtils.isNotEmpty(ad.apptype))
            {
                flag = ad.appid_.equals(appid_) && ad.apptype.equals(apptype);

            }
        }

        return flag;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields as equals with the usual 31 multiplier; a null field
        // contributes 0.
        int result = appid_ == null ? 0 : appid_.hashCode();
        return 31 * result + (apptype == null ? 0 : apptype.hashCode());
    }

    public long getUuid()
    {
        return uuid;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field. The callback passes
     * System.currentTimeMillis(), which is autoboxed.
     */
    public void setUuid(Long uuid)
    {
        this.uuid = uuid;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * Copies the SQLite file named by AppDBUtil.DB_NAME from the app's database path into the root
     * path from AppConstant, under the same name.
     */
    public static void printDbFile(Context context)
    {
        FileUtil.copyFile(context.getDatabasePath(AppDBUtil.DB_NAME)
                .getAbsolutePath(), AppConstant.getFileRootPath(context)
                + AppDBUtil.DB_NAME);
    }

}
