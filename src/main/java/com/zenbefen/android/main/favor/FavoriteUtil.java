/*
 * Keeps favorites as FavorBean rows in a FinalDb database, where one favorite is identified by the
 * pair of data_id and module_id. Caller values spliced into where clauses first go through
 * escapeSql, which doubles single quotes. handlerFavor is the toggle: with isFavor true it deletes
 * the matching row, otherwise it builds a bean from the information map and saves it, and then it
 * runs the matching HandleFavor callback. The class holds no state, and all storage goes through
 * the FinalDb passed in.
 */
package com.zenbefen.android.main.favor;

import android.text.TextUtils;

import com.zenbefen.android.main.bean.FavorBean;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class FavoriteUtil {
	
	public interface IsFavor{
		void isFavorite();
	}
	
	public interface HandleFavor{
		void addFavorite();
		void removeFavorite();
	}

	/**
	 * These match the keys that handlerFavor reads from its information map; the id entry is
	 * stored as the bean's data_id.
	 */
	public static final String _TITLE = "title";
	public static final String _ID = "id";
	public static final String _MODULE_ID = "module_id";
	public static final String _COUNT = "count";
	public static final String _PIC1 = "pic1";
	public static final String _PIC2 = "pic2";
	public static final String _PIC3 = "pic3";
	
	// 转义单引号，避免拼接到 where 语句中出错
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public static void addFavor(FinalDb finalDb, FavorBean bean){ //增加收藏
		// Deleting any row with the same data_id and module_id before saving means adding the same
		// item again replaces the earlier row instead of duplicating it.
		finalDb.deleteByWhere(FavorBean.class, "data_id='"+escapeSql(bean.getData_id())+"' and module_id='"+escapeSql(bean.getModule_id())+"'");
		finalDb.save(bean);
	}
	
	public static void removeFavor(FinalDb finalDb,String id,String module_id){ //删除收藏
		finalDb.deleteByWhere(FavorBean.class, "data_id='"+escapeSql(id)+"' and module_id='"+escapeSql(module_id)+"'");
	}

	public static boolean isFavor(FinalDb finalDb,String id,String module_id){ //检查是否收藏过了
		// Any exception from the query is printed and reported as not favorited.
		try {
			List<FavorBean> list = finalDb.findAllByWhere(FavorBean.class, "data_id='"+escapeSql(id)+"' and module_id='"+escapeSql(module_id)+"'");
			if(list != null && list.size()>0){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static List<FavorBean> getFavorList(FinalDb finalDb){ //列出收藏列表
		// A null where clause returns every row, ordered by save_time.
		return finalDb.findAllByWhere(FavorBean.class, null," save_time " );
	}
	
	public static List<FavorBean> getFavorListByModule(FinalDb finalDb,String module){ //列出收藏列表
		// For news the clause becomes module_id='vod' or module_id = 'news', so both modules are
		// listed together; any other value is escaped and quoted.
		if("news".equals(module)){
			module = "'vod' or module_id = 'news'";
		}else{
			module="'"+escapeSql(module)+"'";
		}
		return finalDb.findAllByWhere(FavorBean.class, "module_id="+module," save_time " );
	}

	public static void handlerFavor(boolean isFavor,FinalDb finalDb,Map<String, String> informations,HandleFavor handleFavor){
		if (isFavor) { 
			//移除收藏
			removeFavor(finalDb, informations.get("id"),informations.get("module_id"));
			handleFavor.removeFavorite();
		} else { 
			// 保存收藏
			FavorBean favorBean = new FavorBean();
			favorBean.setSave_time( System.currentTimeMillis()+"");
			favorBean.setTitle(informations.get("title"));
			if(!TextUtils.isEmpty(informations.get("pic1"))){
				favorBean.setPic1(informations.get("pic1"));
			}
			if(!TextUtils.isEmpty(informations.get("pic2"))){
				favorBean.setPic2(informations.get("pic2"));
			}
			if(!TextUtils.isEmpty(informations.get("pic3"))){
				favorBean.setPic3(informations.get("pic3"));
			}
			favorBean.setModule_id(informations.get("module_id"));
			favorBean.setData_id(informations.get("id"));
			favorBean.setCount(informations.get("count"));
			addFavor(finalDb, favorBean);
			handleFavor.addFavorite();
		}
	}
	
	public static void isFavor(IsFavor isFavor){
		isFavor.isFavorite();
	}
}
