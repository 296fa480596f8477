/*
 * Serializable record for one module that mixes identity and navigation data with list and slide
 * styling. That data covers ids, names, URLs, and the sub-menu and column switches. Nearly every
 * member is a plain getter/setter pair. The style fields from ShowSlide through sourceVisible
 * start with defaults, while the four menuItemBg fields start null. getColumnUrl is the only
 * derived value, built from the configured column API plus column_id and module_id.
 */
package com.zenbefen.android.main;

import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.io.Serializable;

public class ModuleData implements Serializable{

	/**
	 * Java deserialization compares this id, so changing it makes previously serialized instances
	 * fail with InvalidClassException; keep it when fields are added.
	 */
	private static final long serialVersionUID = 1049932338927976726L;
	private String module_id;              //模块的id
	private String name;                   //模块对应的中文名称
	private String english_name;           //模块的英文名称
	private String ui;                     //标题
	private int icon_bg;                   //模块对应的图片
	private boolean is_sub;               //是否有模块下级菜单模块
	private boolean openColumn;           //是否开启栏目模块
	private String column_id;             //栏目的id
	private String url;                   //模块的URL信息
	private int listBackground;           //列表的背景
	private String navBarTitle;           //导航栏的名字
	private String navBarBackground;      //导航栏的背景图片url
	@Deprecated
	private boolean is_outlink;           //是否外链
	private String module_type;           //模块类型
	/**
	 * From here the capitalised fields are assigned in setters without this., which works only
	 * because each parameter name differs by case; renaming a parameter to match would turn the
	 * assignment into a self-assignment.
	 */
	private boolean ShowSlide=false;      //是否有幻灯展示样式
	/**
	 * Slide defaults are 5 pictures at height 250 until a setter replaces them.
	 */
	private int SlidePicCount=5;          //幻灯图片数量
	private int SlideHeight=250;
	private String Showviews="title";     //展示的视图
	/**
	 * Sizes, line counts, leadings, heights and alphas are kept as strings, e.g. TitleTextSize
	 * "22" and TitleBgAlpha "0.6". Display code must parse them, so a bad value surfaces only when
	 * parsed.
	 */
	private String TitleColor="#000000";  //文字色值
	private String TitleLines="1";        //大标题行数
	private String TitleTextSize="22";    //大标题字号
	private String BriefTextSize="16";    //摘要字号
	private String BriefTextLeading="3";  //摘要字间距
	private String TitleTextLeading="10"; //标题字间距
	private String BriefColor="#F0F0F0";  //摘要色值
	private String BriefLines="1";        //摘要行数
	private boolean CardCornerIsRound=false;     //卡片圆角
	private String DividerColor="#000000";    //分割线颜色
	private String ItemHeight="200";           //item绘制高度
	private String TitleBgColor="#000000";    //图片上面标题背景色
	private String TitleBgAlpha="0.6";           //图片上面标题透明度

	/**
	 * The two visibility flags default to the text "1" rather than a boolean, so they are compared
	 * as strings.
	 */
	private String authorTextColor="#000000";//作者信息文字色值
	private String authorTextSize="22";//作者信息字号
	private String sourceTextColor="#000000";//来源信息文字色值
	private String sourceTextSize="22";//来源信息字号
	private String authorVisible="1";//是否显示作者
	private String sourceVisible="1";//是否显示来源
	/**
	 * Unlike the style fields above, these four have no defaults and stay null until set.
	 */
	private String menuItemBgNormalColor;
	private String menuItemBgNormalAlpha;
	private String menuItemBgPressColor;
	private String menuItemBgPressAlpha;
	
	public ModuleBean getModuleBean() {
		return moduleBean;
	}
	public void setModuleBean(ModuleBean moduleBean) {
		this.moduleBean = moduleBean;
	}

	/**
	 * Null until setModuleBean is called; as a non-transient field it is written when this object
	 * is serialized, so a set ModuleBean must itself be serializable.
	 */
	private ModuleBean moduleBean;
	public String getModule_id() {
		return module_id;
	}
	/**
	 * module_id is used twice by getColumnUrl: once to select the API and once as the mid
	 * parameter.
	 */
	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEnglish_name() {
		return english_name;
	}
	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}
	public String getUi() {
		return ui;
	}
	public void setUi(String ui) {
		this.ui = ui;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Appends fid and mid to the configured publish/column_url API for this module. E.g. column_id
	 * "12" and module_id "7" give base + "&fid=12&mid=7". No '?' is added and values are not
	 * encoded; a null column_id becomes the text "null".
	 */
	public String getColumnUrl() {
        return ConfigureUtils.getApi("publish", "column_url", module_id) + "&fid=" + column_id + "&mid=" + module_id;
	}
	
	
	public int getListBackground() {
		return listBackground;
	}
	public void setListBackground(int listBackground) {
		this.listBackground = listBackground;
	}
	public String getNavBarTitle() {
		return navBarTitle;
	}
	public void setNavBarTitle(String navBarTitle) {
		this.navBarTitle = navBarTitle;
	}
	public String getNavBarBackground() {
		return navBarBackground;
	}
	public void setNavBarBackground(String navBarBackground) {
		this.navBarBackground = navBarBackground;
	}
	public boolean isOpenColumn() {
		return openColumn;
	}
	public void setOpenColumn(boolean openColumn) {
		this.openColumn = openColumn;
	}
	public boolean isIs_sub() {
		return is_sub;
	}
	public void setIs_sub(boolean is_sub) {
		this.is_sub = is_sub;
	}

	public int getIcon_bg() {
		return icon_bg;
	}

	public void setIcon_bg(int icon_bg) {
		this.icon_bg = icon_bg;
	}
	@Deprecated
	public boolean isIs_outlink() {
		return is_outlink;
	}
	@Deprecated
	public void setIs_outlink(boolean is_outlink) {
		this.is_outlink = is_outlink;
	}

	public String getModule_type() {
		return module_type;
	}

	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}

    public boolean isShowSlide() {
        return ShowSlide;
    }

    public void setShowSlide(boolean showSlide) {
        ShowSlide = showSlide;
    }

    public String getShowviews() {
        return Showviews;
    }

    public void setShowviews(String showviews) {
        Showviews = showviews;
    }

    public String getTitleColor() {
        return TitleColor;
    }

    public void setTitleColor(String titleColor) {
        TitleColor = titleColor;
    }

    public String getTitleLines() {
        return TitleLines;
    }

    public void setTitleLines(String titleLines) {
        TitleLines = titleLines;
    }

    public String getBriefColor() {
        return BriefColor;
    }

    public void setBriefColor(String briefColor) {
        BriefColor = briefColor;
    }

    public String getBriefLines() {
        return BriefLines;
    }

    public void setBriefLines(String briefLines) {
        BriefLines = briefLines;
    }

    public boolean isCardCornerIsRound() {
        return CardCornerIsRound;
    }

    public void setCardCornerIsRound(boolean cardCornerIsRound) {
        CardCornerIsRound = cardCornerIsRound;
    }

    public String getDividerColor() {
        return DividerColor;
    }

    public void setDividerColor(String dividerColor) {
        DividerColor = dividerColor;
    }

    public String getItemHeight() {
        return ItemHeight;
    }

    public void setItemHeight(String itemHeight) {
        ItemHeight = itemHeight;
    }

    public String getTitleBgColor() {
        return TitleBgColor;
    }

    public void setTitleBgColor(String titleBgColor) {
        TitleBgColor = titleBgColor;
    }

    public String getTitleBgAlpha() {
        return TitleBgAlpha;
    }

    public void setTitleBgAlpha(String titleBgAlpha) {
        TitleBgAlpha = titleBgAlpha;
    }

	public int getSlidePicCount() {
		return SlidePicCount;
	}

	public void setSlidePicCount(int slidePicCount) {
		SlidePicCount = slidePicCount;
	}

	public int getSlideHeight() {
		return SlideHeight;
	}

	public void setSlideHeight(int slideHeight) {
		SlideHeight = slideHeight;
	}

	public String getTitleTextSize() {
		return TitleTextSize;
	}

	public void setTitleTextSize(String titleTextSize) {
		TitleTextSize = titleTextSize;
	}

	public String getBriefTextSize() {
		return BriefTextSize;
	}

	public void setBriefTextSize(String briefTextSize) {
		BriefTextSize = briefTextSize;
	}

	public String getBriefTextLeading() {
		return BriefTextLeading;
	}

	public void setBriefTextLeading(String briefTextLeading) {
		BriefTextLeading = briefTextLeading;
	}

	public String getTitleTextLeading() {
		return TitleTextLeading;
	}

	public void setTitleTextLeading(String titleTextLeading) {
		TitleTextLeading = titleTextLeading;
	}

	/**
	 * column_id feeds the fid parameter of getColumnUrl, so set it before building that URL.
	 */
	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getAuthorTextColor() {
		return authorTextColor;
	}

	public void setAuthorTextColor(String authorTextColor) {
		this.authorTextColor = authorTextColor;
	}

	public String getAuthorTextSize() {
		return authorTextSize;
	}

	public void setAuthorTextSize(String authorTextSize) {
		this.authorTextSize = authorTextSize;
	}

	public String getSourceTextColor() {
		return sourceTextColor;
	}

	public void setSourceTextColor(String sourceTextColor) {
		this.sourceTextColor = sourceTextColor;
	}

	public String getSourceTextSize() {
		return sourceTextSize;
	}

	public void setSourceTextSize(String sourceTextSize) {
		this.sourceTextSize = sourceTextSize;
	}

	public String getAuthorVisible() {
		return authorVisible;
	}

	public void setAuthorVisible(String authorVisible) {
		this.authorVisible = authorVisible;
	}

	public String getSourceVisible() {
		return sourceVisible;
	}

	public void setSourceVisible(String sourceVisible) {
		this.sourceVisible = sourceVisible;
	}

	public String getMenuItemBgNormalColor() {
		return menuItemBgNormalColor;
	}

	public void setMenuItemBgNormalColor(String menuItemBgNormalColor) {
		this.menuItemBgNormalColor = menuItemBgNormalColor;
	}

	public String getMenuItemBgNormalAlpha() {
		return menuItemBgNormalAlpha;
	}

	public void setMenuItemBgNormalAlpha(String menuItemBgNormalAlpha) {
		this.menuItemBgNormalAlpha = menuItemBgNormalAlpha;
	}

	public String getMenuItemBgPressColor() {
		return menuItemBgPressColor;
	}

	public void setMenuItemBgPressColor(String menuItemBgPressColor) {
		this.menuItemBgPressColor = menuItemBgPressColor;
	}

	public String getMenuItemBgPressAlpha() {
		return menuItemBgPressAlpha;
	}

	public void setMenuItemBgPressAlpha(String menuItemBgPressAlpha) {
		this.menuItemBgPressAlpha = menuItemBgPressAlpha;
	}
}
