/*
 * Native home screen for the fast tasks: on every resume it checks that the KS app is installed,
 * then loads the user's account status and the day's totals from the server. Those answers decide
 * whether the task button is shown or a no-task panel with a message and two links to other task
 * screens. Tapping the button asks the server for a task or an exam, applies any server-side rate
 * limit (levels, a stored local level and a countdown), and then hands the first task to
 * FastStart. Every request shares the inherited isLoading flag, so only one of them runs at a time
 * and later taps are dropped while one is in flight.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastIndex extends Fast {
  /**
   * Message text for showTips("000"); callers set it right before that call.
   */
  private String eMsg;
  private TextView limitTime;
  private CountDownTimer countDownTimer;
  private String up_limit_intro;
  private String att_up_limit_intro;
  private FrameLayout container;
  private LinearLayout notaskLayout;
  private TextView notask;
  private Button notask_btn1;
  private Button notask_btn2;
  private Button btn;
  /**
   * Never read in the code shown.
   */
  private int btn_guide_state;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fast_index);
    this.container = (FrameLayout)this.findViewById(R.id.advert_fast_container);
    this.notask = (TextView)this.findViewById(R.id.notask);
    this.notaskLayout = (LinearLayout)this.findViewById(R.id.notask_layout);
    this.notask_btn1 = (Button)this.findViewById(R.id.notask_btn1);
    this.notask_btn2 = (Button)this.findViewById(R.id.notask_btn2);
    this.btn = (Button)this.findViewById(R.id.btn);
    btn.setOnClickListener(new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
          getTask(1);
        }
      });
    this.addClickListener(R.id.to_subscribe, R.id.history, R.id.to_mp4, R.id.datainfo, R.id.notask_btn1, R.id.notask_btn2);
    // The notice endpoint is passed through api(), which builds the full URL from a path.
    this.loadNotice(this.api("/v4/version/kuaishou_notice"));
    this.loadKefuWx(2);
    // The ad is placed in container, which onDestroy empties again.
    AdvertUtil.showAd(getActivity(), "fast", this.container);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume, so the status is refetched each time the user comes back to this
    // screen.
    if (!AppUtil.isAppInstalled(this.getActivity(), "com.smile.gifmaker")) {
      Alert.confirm(this.getActivity(), "您还没有安装“KS”，请先安装！", new Runnable() {
          @Override
          public void run() {
            if ("commonUser".equals("commonUser")) {
              AppUtil.openUrl(FastIndex.this.getActivity(), "http://m.kuaishou.com/");
            } else {
              FastIndex.this.finish();
            }
          }
        });
    } else {
      this.checkStatus();
    }
  }

  /**
   * -1 until the status request answers, so getTask's check for 0 does not block the user before
   * then.
   */
  private int check_status = -1;
  /**
   * Server rate-limit level; 0 means no limit, and any value above 0 sends task starts through
   * isLimit.
   */
  private int up_limit = 0;
  /**
   * Expiry of the limit in epoch seconds; showCountdown multiplies it by 1000.
   */
  private long up_limit_expired = 0;
  private int att_up_limit = 0;
  /**
   * Never read in the code shown.
   */
  private int stepColor = -1;
  /**
   * Fetches the user's account status; 4 shows a tip, 3 opens the audit screen with the server's
   * reason, and any other value goes on to load_total.
   */
  private void checkStatus() {
    if (this.isLoading) {
      return;
    }
    this.isLoading = true;
    String url = LoginInfo.getUrl(this.getActivity(), this.api("/v4/user/getUserKuaishou"), null);
    HttpTool.get(this.getActivity(), url, new HttpTool.Run() {
        @Override
        public boolean run() {
          FastIndex.this.isLoading = false;
          return super.run();
        }

        @Override
        public void if100000(JSONObject json) throws Exception {
          JSONObject data = json.getJSONObject("data");
          // The fields are read in order, so if one key is missing, the fields before it get new
          // values and the rest keep their previous values.
          try {
            check_status = data.getInt("ks_check_status");
            up_limit = data.getInt("ks_24h_up_limit");
            up_limit_expired = data.getLong("ks_24h_up_limit_expired");
            up_limit_intro = data.getString("ks_24h_up_limit_intro");
            att_up_limit = data.getInt("ks_att_up_limit");
            att_up_limit_intro = data.getString("ks_att_up_limit_intro");
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (check_status == 4) {
            FastIndex.this.showTips("004");
          } else if (check_status == 3) {
            String check_err_cause = data.getString("ks_check_err_cause");
            FastAudit.go(FastIndex.this.getActivity(), check_status, check_err_cause);
          } else {
            FastIndex.this.load_total();
          }
        }
      });
  }

  /**
   * Loads today's totals, shows the subscribe and exam areas, then runs a chain of blocking
   * checks; only when all of them pass is the task button revealed.
   */
  private void load_total() {
    if (this.isLoading) {
      return;
    }
    this.isLoading = true;
    String url = LoginInfo.getUrl(this.getActivity(), this.api("/v4/kuaishou/get_kuaishou_total"), null);
    HttpTool.get(this.getActivity(), url, new HttpTool.Run() {
        @Override
        public boolean run() {
          FastIndex.this.isLoading = false;
          return super.run();
        }

        @Override
        public void if100000(JSONObject json) throws Exception {
          JSONObject data = json.getJSONObject("data");
          FastIndex.this.setTotalData(data);
          //判断是否显示订阅入口
          try {
            int is_show_enter_notice_subscribe = data.getInt("is_show_enter_notice_subscribe");
            if (is_show_enter_notice_subscribe == 1) {
              FastIndex.this.findViewById(R.id.to_subscribe_wrap).setVisibility(View.VISIBLE);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Stays -1 when the key is missing, which counts as "not passed", so the exam area is
          // shown.
          int user_exam_status = -1;
          try {
            user_exam_status = data.getInt("exam_status");
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (user_exam_status != 1) {
            FastIndex.this.findViewById(R.id.exam_wrap).setVisibility(View.VISIBLE);
            // Status 0 shows the exam area and its button but no status text.
            if (user_exam_status != 0) {
              FastIndex.this.findViewById(R.id.exam_status).setVisibility(View.VISIBLE);
              if (user_exam_status == 3) {
                FastIndex.this.setText(R.id.exam_status, "审核中");
              }
              if (user_exam_status == 2) {
                FastIndex.this.setText(R.id.exam_status, "考试未通过，请学习教学视频，明天再来考试");
              }
            }
            // Only 0 and 2 get the exam button, which calls getTask(2) and so requests an exam
            // instead of a task.
            if (user_exam_status == 0 || user_exam_status == 2) {
              FastIndex.this.findViewById(R.id.to_exam).setVisibility(View.VISIBLE);
              FastIndex.this.findViewById(R.id.to_exam).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    getTask(2);
                  }
                });
            }
          }
          // Read outside any try, so a missing key throws out of this callback and skips the
          // checks below and the button reveal.
          long disabled_limit_time = data.getLong("disabled_limit_time");
          // The time is in epoch seconds and is compared with now in seconds; for example
          // 1700000600 against a now of 1700000000 is still active, so the formatted end time is
          // shown and the method stops.
          if (disabled_limit_time > 0 && disabled_limit_time > (System.currentTimeMillis() / 1000)) {
            FastIndex.this.eMsg = Cfg.ks("007") + AppUtil.getTs(new Date(disabled_limit_time * 1000));
            FastIndex.this.showTips("000");
            return;
          }
          long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
          // Same seconds-based check for the 30-minute pickup limit; it runs only when no disable
          // is active.
          if (task_get_30m_limit_user_time > 0 && task_get_30m_limit_user_time > (System.currentTimeMillis() / 1000)) {
            FastIndex.this.eMsg = Cfg.ks("006") + AppUtil.getTs(new Date(task_get_30m_limit_user_time * 1000));
            FastIndex.this.showTips("000");
            return;
          }
          try {
            int today_task_max_praise = data.getInt("today_task_max_praise");
            int today_task_max_attention = data.getInt("today_task_max_attention");
            int today_task_max_comment = data.getInt("today_task_max_comment");
            int today_task_amount = data.getInt("today_task_amount");
            // The task button is blocked once the day's count reaches the sum of the three
            // maximums; for example maximums of 10, 5 and 5 block at 20 tasks done.
            if (today_task_amount >= today_task_max_praise + today_task_max_attention + today_task_max_comment) {
              FastIndex.this.eMsg = Cfg.ks("005");
              FastIndex.this.showTips("000");
              return;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Reached only when no check returned early, so this is the only place that shows the
          // task button.
          FastIndex.this.notask.setVisibility(View.GONE);
          FastIndex.this.notaskLayout.setVisibility(View.GONE);
          FastIndex.this.btn.setVisibility(View.VISIBLE);
        }
      });
  }

  private void step(int id) {
  }

  private void showGuide(int btn_guide_state) {
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.to_subscribe) {
      Intent intent = new Intent(this.getActivity(), NoticeWeixinSubscribe.class);
      startActivity(intent);
    }
    if (v.getId() == R.id.to_mp4) {
      PlayMp4.go(this.getActivity(), PlayMp4.kuaishou_1);
    }
    if (v.getId() == R.id.history) {
      Intent intent = new Intent(this.getActivity(), FastHistoryList.class);
      startActivity(intent);
    }
    if (v.getId() == R.id.datainfo) {
      this.alertDataExplain();
    }
    if (v.getId() == R.id.notask_btn1) {
      Intent intent = new Intent(this.getActivity(), PddIndex.class);
      intent.putExtra("openAdvert", true);
      startActivity(intent);
    }
    if (v.getId() == R.id.notask_btn2) {
      Intent intent = new Intent(this.getActivity(), BookIndex.class);
      intent.putExtra("openAdvert", true);
      startActivity(intent);
    }
  }

  /**
   * type 1 requests a normal task and any other value requests an exam; the endpoints and the
   * no-task handling follow that choice.
   */
  private void getTask(final int type) {
    // A status of 0 never sends a request: the user is only asked to go to the audit screen, and
    // the text depends on att_up_limit.
    if (this.check_status == 0) {//新用户，没有认证过
      if (this.att_up_limit == 1) {
        Alert.confirm(this.getActivity(), this.att_up_limit_intro, new Runnable() {
            @Override
            public void run() {
              FastAudit.go(FastIndex.this.getActivity(), 0, null);
            }
          }, null, new Alert.AlertOptions().setYesTips(Cfg.ks("010")).setNoTips("关闭"));
      } else {
        Alert.confirm(this.getActivity(), Cfg.ks("009"), new Runnable() {
            @Override
            public void run() {
              FastAudit.go(FastIndex.this.getActivity(), 0, null);
            }
          }, null, new Alert.AlertOptions().setYesTips(Cfg.ks("010")).setNoTips("关闭"));
      }
      return;
    }
    // This check comes after the status 0 branch, so the audit prompt still appears while another
    // request is in flight.
    if (this.isLoading) {
      return;
    }
    this.isLoading = true;
    String uri;
    if (type == 1) {
      uri = "/v4/kuaishou/get_kuaishou_task";
    } else {
      uri = "/v4/kuaishou/get_kuaishou_exam";
    }
    String url = LoginInfo.getUrl(this.getActivity(), this.api(uri), null);
    HttpTool.get(this.getActivity(), url, new HttpTool.Run() {
        @Override
        public boolean run() {
          FastIndex.this.isLoading = false;
          return super.run();
        }

        @Override
        public void if100000(JSONObject json) throws Exception {
          JSONObject data = json.getJSONObject("data");
          JSONArray taskList = data.getJSONArray("task_list");
          // Only the first task of the list is used; it is tagged with local_task_type so the next
          // screen knows whether it is a task or an exam.
          if (taskList.length() > 0) {
            final JSONObject task0 = taskList.getJSONObject(0);
            task0.put("local_task_type", type);
            final int isHave = data.getInt("is_have");
            // Any rate-limit level takes priority; without one, is_have 1 means the task must
            // first be started on the server, and anything else opens FastStart directly.
            if (FastIndex.this.up_limit > 0) {
              FastIndex.this.isLimit(isHave, task0, type);
            } else if (isHave == 1) {
              FastIndex.this.startTask(task0, type);
            } else {
              FastIndex.this.go(task0, FastStart.class);
            }
          } else {
            if (type == 1) {
              FastIndex.this.showTips("001");
            } else {
              Alert.alert(FastIndex.this.getActivity(), "暂时没有考试任务，请5分钟后再来。若5分钟后仍没有考试任务，请联系客服");
            }
          }
        }

        @Override
        public void ifelse(JSONObject json) throws Exception {
          // For tasks, a non-blank server message goes into the no-task panel and otherwise the
          // generic "001" tip is shown; for exams the server message is shown as an alert.
          if (type == 1) {
            try {
              String msg = json.getString("msg");
              if (AppUtil.isNotBlank(msg)) {
                FastIndex.this.eMsg = msg;
                FastIndex.this.showTips("000");
                return;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            FastIndex.this.showTips("001");
          } else {
            String msg = json.getString("msg");
            Alert.alert(FastIndex.this.getActivity(), msg);
          }
        }
      });
  }

  /**
   * Tells the server to start the task with this tid, and opens FastStart only if it succeeds;
   * otherwise the server's message is shown as a toast.
   */
  private void startTask(final JSONObject task0, final int type) throws Exception {
    if (this.isLoading) {
      return;
    }
    this.isLoading = true;
    String uri;
    if (type == 1) {
      uri = "/v4/kuaishou/start_kuaishou_task";
    } else {
      uri = "/v4/kuaishou/start_kuaishou_exam";
    }
    // getString throws if the task has no tid; the exception goes to the caller, and every call in
    // isLimit catches it.
    String url = LoginInfo.getUrl(this.getActivity(), this.api(uri), "tid=" + task0.getString("tid"));
    HttpTool.get(this.getActivity(), url, new HttpTool.Run() {
        @Override
        public boolean run() {
          FastIndex.this.isLoading = false;
          return super.run();
        }

        @Override
        public void if100000(JSONObject json) {
          FastIndex.this.go(task0, FastStart.class);
        }

        @Override
        public void ifelse(JSONObject json) throws Exception {
          Toast.makeText(FastIndex.this.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        }
      });
  }

  /**
   * Compares the limit level saved on the device with the server's; a different value triggers the
   * limit handling, and an equal one continues as if there were no limit.
   */
  private void isLimit (final int isHave, final JSONObject task0, final int type) {
    int limit = SPUtil.getUpLimit(this);
    // 本地记录的限制等级与服务端不一致时才提示
    if (limit != this.up_limit) {
      // Levels 1 and 2 show the server's explanation once; the level is saved only on confirm, and
      // the task then goes on.
      if (this.up_limit > 0 && this.up_limit < 3) {
        Alert.alert(this, this.up_limit_intro, new Runnable() {
            @Override
            public void run() {
              SPUtil.setUpLimit(FastIndex.this.getActivity(), up_limit);
              if (isHave == 1) {
                try {
                  startTask(task0, type);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              } else {
                FastIndex.this.go(task0, FastStart.class);
              }
            }
          });
      } else if (this.up_limit >= 3 && this.up_limit_expired > 0) {
        if (limit == 4) {
          limitTime = (TextView)FastIndex.this.findViewById(R.id.up_limit_time);
          limitTime.setVisibility(View.VISIBLE);
          showCountdown();
          FastIndex.this.findViewById(R.id.up_limit_notice).setVisibility(View.VISIBLE);
          if (isHave == 1) {
            try {
              startTask(task0, type);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            FastIndex.this.go(task0, FastStart.class);
          }
        } else {
          Alert.alert(FastIndex.this, FastIndex.this.up_limit_intro, new Runnable() {
              @Override
              public void run() {
                SPUtil.setUpLimit(FastIndex.this.getActivity(), 4);
                limitTime = (TextView)FastIndex.this.findViewById(R.id.up_limit_time);
                limitTime.setVisibility(View.VISIBLE);
                showCountdown();
                FastIndex.this.findViewById(R.id.up_limit_notice).setVisibility(View.VISIBLE);
              }
            });
        }
      } else {
        if (isHave == 1) {
          try {
            startTask(task0, type);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          FastIndex.this.go(task0, FastStart.class);
        }
      }
    } else {
      if (isHave == 1) {
        try {
          startTask(task0, type);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        FastIndex.this.go(task0, FastStart.class);
      }
    }
  }

  /**
   * Counts down from now to the expiry in one-second steps; for example an expiry 90 s away gives
   * ticks of about 90000 ms, passed to the formatter as 90 seconds.
   */
  private void showCountdown() {
    long millis = System.currentTimeMillis();
    long limittime = this.up_limit_expired * 1000;
    // If the expiry has already passed, the duration is zero or negative, and CountDownTimer then
    // finishes almost at once and hides the views.
    this.countDownTimer = new CountDownTimer(limittime - millis, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        FastIndex.this.limitTime.setText(AppUtil.formatLongToTimeStr(millisUntilFinished / 1000));
      }

      @Override
      public void onFinish() {
        FastIndex.this.findViewById(R.id.up_limit_time).setVisibility(View.GONE);
        FastIndex.this.findViewById(R.id.up_limit_notice).setVisibility(View.GONE);
      }
    };
    this.countDownTimer.start();
  }

  /**
   * "000" shows the caller's eMsg, and any other key is looked up through Cfg.ks; blank text is
   * replaced by a fixed placeholder, so the panel is never empty.
   */
  private void showTips(String k) {
    String msg;
    if (k.equals("000")) {
      msg = this.eMsg;
      if (AppUtil.isBlank(msg)) {
        msg = "eMsg none";
      }
    } else {
      msg = Cfg.ks(k);
      if (AppUtil.isBlank(msg)) {
        msg = "msg none";
      }
    }
    // Hides the task button and shows the no-task panel, the opposite of the end of load_total.
    this.btn.setVisibility(View.GONE);
    this.notask.setText(msg);
    this.notask.setVisibility(View.VISIBLE);
    this.notaskLayout.setVisibility(View.VISIBLE);
    this.notask_btn1.setText("去做PDD任务");
    this.notask_btn2.setText("去做小红薯任务");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops the ticks from setting text on views of a destroyed screen.
    if (countDownTimer != null) {
      this.countDownTimer.cancel();
    }
    if (this.container != null && this.container.getChildCount() > 0) {
      this.container.removeAllViews();
    }
  }



}
