/*
 * Sends user-interface analytics events to up to three reporting backends: AnalyticsAgent,
 * MobclickAgent and MiStatInterface. Each click method packs its numeric arguments into a string
 * map through buildParam. It then calls the backends one after another inside a single try block,
 * so a throw from an earlier backend skips the later ones for that event. Page start and end calls
 * go through the one shared executor, while every other method starts its own thread. onError
 * reaches only AnalyticsAgent, and the player methods and page calls skip it. The remaining click
 * methods report to all three, and MiStatInterface also gets a category string such as "MAIN" or
 * "LESSON".
 */
package com.quavivik.bi;

import android.content.Context;
import android.util.Log;

import com.quavivik.bisdk.analytics.AnalyticsAgent;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Has only static members, so callers use it without creating an instance; the page executor is
 * its only state.
 */
public class BIUtils
{
	/** Page starts and ends run in call order on this one thread. */
	private static final ExecutorService sPageThread = Executors.newSingleThreadExecutor();

	/**
	 * A null error still works: the Exception is built with a null message.
	 */
	public static void onError(final Context c, final String error)
	{
		// Every method in this class runs its work off the caller's thread and returns at once
		// (a new thread each, but one shared thread for onResume and onPause). Events reach the
		// backends in no fixed order, and any exception is swallowed, so a failed report leaves no
		// trace.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Wrapping the text in a new Exception means the reported stack trace is that
					// of this worker's run method, not of the code that hit the error.
					Exception ex = new Exception(error);
					AnalyticsAgent.onError(c, ex);
				}
				catch (Exception e)
				{}
			}
		}).start();
		
	}
	
	public static void onResume(final Context c)
	{
		// onResume and onPause share one thread, so a quick resume followed by a pause reaches the
		// backends in that order.
		sPageThread.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// MobclickAgent is told first; if it throws, the MiStatInterface page start
					// for this call is skipped.
					MobclickAgent.onResume(c);
					// The page name is the runtime class of c, so a Context of class a.b.Home
					// gives "a.b.Home". onPause derives it the same way, so start and end carry
					// the same name only when both get a Context of the same class.
					MiStatInterface.recordPageStart(c, c.getClass().getName());
				}
				catch (Exception e)
				{}
			}
		});
	}
	
	public static void onPause(final Context c)
	{
		// Queued on the same executor as onResume, so it never runs before a resume that was
		// submitted earlier.
		sPageThread.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					MobclickAgent.onPause(c);
					MiStatInterface.recordPageEnd(c, c.getClass().getName());
				}
				catch (Exception e)
				{}
			}
		});
	}
	
	/**
	 * Pairs keys with values by index, and the length of paramKey drives the loop. Extra values
	 * are ignored, a shorter paramValue throws ArrayIndexOutOfBoundsException, and a repeated key
	 * keeps its last value. Every caller passes equal-length literal arrays from inside its try
	 * block, so a throw here would drop that event without notice.
	 */
	public static HashMap<String, String> buildParam(String[] paramKey, String[] paramValue)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < paramKey.length; i++)
		{
			// Keys {"page"} and values {"3"} give the one-entry map {page=3}.
			params.put(paramKey[i], paramValue[i]);
		}
		return params;
	}
	
	/**
	 * 用户点击个人中心按钮时调用
	 */
	public static void biClickUserProfile(final Context c)
	{
		// One event key, with no parameters, is reported unchanged to all three backends, and
		// MiStatInterface files it under "MAIN".
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AnalyticsAgent.onEvent(c, "main_user_profile");
					MobclickAgent.onEvent(c, "main_user_profile");
					MiStatInterface.recordCountEvent("MAIN", "main_user_profile");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“我的课程/自习室”按钮时调用
	 */
	public static void biClickMyClass(final Context c)
	{
		// AnalyticsAgent is called first; if it throws, MobclickAgent and MiStatInterface get
		// nothing for this click.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AnalyticsAgent.onEvent(c, "main_my_class");
					MobclickAgent.onEvent(c, "main_my_class");
					MiStatInterface.recordCountEvent("MAIN", "main_my_class");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“清理课件”按钮时调用
	 */
	public static void biClickCleanLesson(final Context c)
	{
		// Same shape as biClickUserProfile, with its own key and the "MAIN" category.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AnalyticsAgent.onEvent(c, "main_clean_lesson");
					MobclickAgent.onEvent(c, "main_clean_lesson");
					MiStatInterface.recordCountEvent("MAIN", "main_clean_lesson");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 免在家上实验教室按钮时调用
	 */
	public static void biClickTvFreeClass(final Context c)
	{
		// The key is passed to all three backends unchanged, so a change to it must be made in
		// each of the three calls.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AnalyticsAgent.onEvent(c, "main_tv_free_class");
					MobclickAgent.onEvent(c, "main_tv_free_class");
					MiStatInterface.recordCountEvent("MAIN", "main_tv_free_class");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“上一页”按钮时调用
	 */
	public static void biClickMainPagePrior(final Context c, final int page)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// page goes out as a decimal string, so page 3 becomes {page=3}, and the same
					// map object is handed to all three backends.
					HashMap<String, String> params = buildParam(new String[] { "page"}, new String[] { String.valueOf(page) });
					AnalyticsAgent.onEvent(c, "main_page_prior", params);
					MobclickAgent.onEvent(c, "main_page_prior", params);
					MiStatInterface.recordCountEvent("MAIN", "main_page_prior", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“下一页”按钮时调用
	 */
	public static void biClickMainPageNext(final Context c, final int page)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Matches biClickMainPagePrior except for the key; page is sent as given, with
					// no range check.
					HashMap<String, String> params = buildParam(new String[] { "page"}, new String[] { String.valueOf(page) });
					AnalyticsAgent.onEvent(c, "main_page_next", params);
					MobclickAgent.onEvent(c, "main_page_next", params);
					MiStatInterface.recordCountEvent("MAIN", "main_page_next", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“公开课”界面进入按钮时调用
	 */
	public static void biClickEnterClass(final Context c, final long classId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// String.valueOf keeps the full decimal form of the long, so 1234567890123 is
					// sent as "1234567890123" without rounding.
					HashMap<String, String> params = buildParam(new String[] { "classId"}, new String[] { String.valueOf(classId) });
					AnalyticsAgent.onEvent(c, "main_enter_class", params);
					MobclickAgent.onEvent(c, "main_enter_class", params);
					MiStatInterface.recordCountEvent("MAIN", "main_enter_class", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“我的课程”界面进入按钮时调用
	 */
	public static void biClickEnterMineClass(final Context c, final long classId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(new String[] { "classId"}, new String[] { String.valueOf(classId) });
					// This key starts with "onclick_" rather than "main_", yet MiStatInterface
					// still files it under "MAIN".
					AnalyticsAgent.onEvent(c, "onclick_myclass_classin", params);
					MobclickAgent.onEvent(c, "onclick_myclass_classin", params);
					MiStatInterface.recordCountEvent("MAIN", "onclick_myclass_classin", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“免费课程”界面进入按钮时调用
	 */
	public static void biClickEnterFreeClass(final Context c, final long classId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(new String[] { "classId"}, new String[] { String.valueOf(classId) });
					// Same shape as biClickEnterMineClass with its own key, also under "MAIN".
					AnalyticsAgent.onEvent(c, "onclick_freeclass_classin", params);
					MobclickAgent.onEvent(c, "onclick_freeclass_classin", params);
					MiStatInterface.recordCountEvent("MAIN", "onclick_freeclass_classin", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“lesson下载界面上一页”界面进入按钮时调用
	 */
	public static void biClickLessonPagePrior(final Context c, final int page, final long classId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Two pairs in order, so page 2 and classId 7 give {page=2, classId=7}. The
					// two arrays must keep the same length, or buildParam throws and the event is
					// lost.
					HashMap<String, String> params = buildParam(new String[] { "page", "classId"}, new String[] { String.valueOf(page), String.valueOf(classId) });
					AnalyticsAgent.onEvent(c, "lesson_page_prior", params);
					MobclickAgent.onEvent(c, "lesson_page_prior", params);
					MiStatInterface.recordCountEvent("LESSON", "lesson_page_prior", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“lesson下载界面下一页”界面进入按钮时调用
	 */
	public static void biClickLessonPageNext(final Context c, final int page, final long classId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Apart from its key this matches biClickLessonPagePrior, and it is filed
					// under "LESSON".
					HashMap<String, String> params = buildParam(new String[] { "page", "classId"}, new String[] { String.valueOf(page), String.valueOf(classId) });
					AnalyticsAgent.onEvent(c, "lesson_page_next", params);
					MobclickAgent.onEvent(c, "lesson_page_next", params);
					MiStatInterface.recordCountEvent("LESSON", "lesson_page_next", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“课件进入”界面进入按钮时调用
	 */
	public static void biClickEnterLesson(final Context c, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// classId and lessonId map to their own keys, so swapping the two arguments at
					// a call site would report each under the other's name.
					HashMap<String, String> params = buildParam(
							new String[] { "classId", "lessonId"},
							new String[] { String.valueOf(classId), String.valueOf(lessonId) }
							);
					AnalyticsAgent.onEvent(c, "lesson_enter_lesson", params);
					MobclickAgent.onEvent(c, "lesson_enter_lesson", params);
					MiStatInterface.recordCountEvent("LESSON", "lesson_enter_lesson", params);
					// Written at error level with tag "LOG", and only after all three backends
					// return without throwing, so a missing line can mean one of them threw.
					Log.e("LOG", "biClickEnterLesson => " + String.valueOf(lessonId));
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“课件下载”界面进入按钮时调用
	 */
	public static void biClickDownloadLesson(final Context c, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(
							new String[] { "classId", "lessonId"},
							new String[] { String.valueOf(classId), String.valueOf(lessonId) }
							);
					// Same parameters and category as biClickEnterLesson, but with no log line.
					AnalyticsAgent.onEvent(c, "lesson_download_lesson", params);
					MobclickAgent.onEvent(c, "lesson_download_lesson", params);
					MiStatInterface.recordCountEvent("LESSON", "lesson_download_lesson", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“视频播放界面上一页”界面进入按钮时调用
	 */
	public static void biClickPlayerPagePrior(final Context c, final int page, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Three pairs: page, classId and lessonId. AnalyticsAgent gets no call here,
					// so this event reaches only MobclickAgent and MiStatInterface.
					HashMap<String, String> params = buildParam(new String[] { "page", "classId", "lessonId"}, new String[] { String.valueOf(page), String.valueOf(classId), String.valueOf(lessonId) });
					MobclickAgent.onEvent(c, "player_page_prior", params);
					MiStatInterface.recordCountEvent("PLAYER", "player_page_prior", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“视频播放界面下一页”界面进入按钮时调用
	 */
	public static void biClickPlayerPageNext(final Context c, final int page, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(new String[] { "page", "classId", "lessonId"}, new String[] { String.valueOf(page), String.valueOf(classId), String.valueOf(lessonId) });
					// Like biClickPlayerPagePrior, this reports to two backends under "PLAYER"
					// with the same three parameters.
					MobclickAgent.onEvent(c, "player_page_next", params);
					MiStatInterface.recordCountEvent("PLAYER", "player_page_next", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“视频播放”界面暂停按钮时调用
	 */
	public static void biClickPlayerPause(final Context c, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(new String[] { "classId", "lessonId"}, new String[] { String.valueOf(classId), String.valueOf(lessonId) });
					// Sends no page value, only classId and lessonId, and skips AnalyticsAgent
					// like every player event.
					MobclickAgent.onEvent(c, "player_pause_play", params);
					MiStatInterface.recordCountEvent("PLAYER", "player_pause_play", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“视频播放”界面恢复按钮时调用
	 */
	public static void biClickPlayerResume(final Context c, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(new String[] { "classId", "lessonId"}, new String[] { String.valueOf(classId), String.valueOf(lessonId) });
					// Mirrors biClickPlayerPause with the key "player_resume_play".
					MobclickAgent.onEvent(c, "player_resume_play", params);
					MiStatInterface.recordCountEvent("PLAYER", "player_resume_play", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“视频播放”加音量按钮时调用
	 */
	public static void biClickPlayerVolUp(final Context c, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(new String[] { "classId", "lessonId"}, new String[] { String.valueOf(classId), String.valueOf(lessonId) });
					// One event is sent per call, so several presses give several events, each on
					// its own thread with no fixed order.
					MobclickAgent.onEvent(c, "player_vol_up", params);
					MiStatInterface.recordCountEvent("PLAYER", "player_vol_up", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“视频播放”减音量按钮时调用
	 */
	public static void biClickPlayerVolDown(final Context c, final long classId, final long lessonId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HashMap<String, String> params = buildParam(new String[] { "classId", "lessonId"}, new String[] { String.valueOf(classId), String.valueOf(lessonId) });
					// Mirrors biClickPlayerVolUp with the key "player_vol_down", also filed under
					// "PLAYER".
					MobclickAgent.onEvent(c, "player_vol_down", params);
					MiStatInterface.recordCountEvent("PLAYER", "player_vol_down", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“清理界面的清理按钮”时调用
	 */
	public static void biClickCleanClean(final Context c)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Reports to all three backends with no parameters, and MiStatInterface files
					// it under "CLEAN".
					AnalyticsAgent.onEvent(c, "clean_clean");
					MobclickAgent.onEvent(c, "clean_clean");
					MiStatInterface.recordCountEvent("CLEAN", "clean_clean");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“登录界面中的登录按钮”时调用
	 */
	public static void biClickLoginLogin(final Context c, final long userId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// userId is sent as a decimal string, and 0 is sent as "0" like any other
					// value, with no check.
					HashMap<String, String> params = buildParam(new String[] { "userId"}, new String[] { String.valueOf(userId) });
					AnalyticsAgent.onEvent(c, "login_login", params);
					MobclickAgent.onEvent(c, "login_login", params);
					MiStatInterface.recordCountEvent("LOGIN", "login_login", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“登出对话框中的确定按钮”时调用
	 */
	public static void biClickLogoutLogout(final Context c, final long userId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Same userId map as biClickLoginLogin, but filed under "LOGOUT".
					HashMap<String, String> params = buildParam(new String[] { "userId"}, new String[] { String.valueOf(userId) });
					AnalyticsAgent.onEvent(c, "logout_logout", params);
					MobclickAgent.onEvent(c, "logout_logout", params);
					MiStatInterface.recordCountEvent("LOGOUT", "logout_logout", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“登出对话框中的取消按钮”时调用
	 */
	public static void biClickLogoutCancel(final Context c, final long userId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Differs from biClickLogoutLogout only in its key, so the two outcomes of the
					// dialog are counted apart.
					HashMap<String, String> params = buildParam(new String[] { "userId"}, new String[] { String.valueOf(userId) });
					AnalyticsAgent.onEvent(c, "logout_cancel", params);
					MobclickAgent.onEvent(c, "logout_cancel", params);
					MiStatInterface.recordCountEvent("LOGOUT", "logout_cancel", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“更新对话框中的更新按钮”时调用
	 */
	public static void biClickUpdateUpdate(final Context c, final int ver)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// ver is an int, so a value of 12 reaches the backends as {ver=12}.
					HashMap<String, String> params = buildParam(new String[] { "ver"}, new String[] { String.valueOf(ver) });
					AnalyticsAgent.onEvent(c, "update_update", params);
					MobclickAgent.onEvent(c, "update_update", params);
					MiStatInterface.recordCountEvent("UPDATE", "update_update", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“更新对话框中的取消按钮”时调用
	 */
	public static void biClickUpdateCancel(final Context c, final int ver)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Same ver map as biClickUpdateUpdate, with the key "update_cancel" under
					// "UPDATE".
					HashMap<String, String> params = buildParam(new String[] { "ver"}, new String[] { String.valueOf(ver) });
					AnalyticsAgent.onEvent(c, "update_cancel", params);
					MobclickAgent.onEvent(c, "update_cancel", params);
					MiStatInterface.recordCountEvent("UPDATE", "update_cancel", params);
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“升级服务对话框中的清理按钮”时调用
	 */
	public static void biClickUpcleanClean(final Context c)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// No parameters; MiStatInterface files it under "UPCLEAN".
					AnalyticsAgent.onEvent(c, "upclean_clean");
					MobclickAgent.onEvent(c, "upclean_clean");
					MiStatInterface.recordCountEvent("UPCLEAN", "upclean_clean");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“升级服务对话框中的取消按钮”时调用
	 */
	public static void biClickUpcleanCancel(final Context c)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Mirrors biClickUpcleanClean with the key "upclean_cancel".
					AnalyticsAgent.onEvent(c, "upclean_cancel");
					MobclickAgent.onEvent(c, "upclean_cancel");
					MiStatInterface.recordCountEvent("UPCLEAN", "upclean_cancel");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“升级服务对话框中的退出按钮”时调用
	 */
	public static void biClickExitExit(final Context c)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Reports to all three backends under the "EXIT" category, with no parameters.
					AnalyticsAgent.onEvent(c, "exit_exit");
					MobclickAgent.onEvent(c, "exit_exit");
					MiStatInterface.recordCountEvent("EXIT", "exit_exit");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
	
	/**
	 * 用户点击“升级服务对话框中的否按钮”时调用
	 */
	public static void biClickExitCancel(final Context c)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The key reads "cancel_exit", with the words in reverse order from
					// "exit_exit", yet it is still filed under "EXIT".
					AnalyticsAgent.onEvent(c, "cancel_exit");
					MobclickAgent.onEvent(c, "cancel_exit");
					MiStatInterface.recordCountEvent("EXIT", "cancel_exit");
				}
				catch (Exception e)
				{}
			}
		}).start();
	}

}
