/*
 * Identifies the app's three screens. Each constant returns its Activity class from getViewClass,
 * and getIntent wraps that class in an Intent built from the application context. A static map
 * filled at class load lets getActivityByName find a constant from its lower-cased name string.
 * getKey forms the resource key that getViewClassByName resolves to a class name, which it then
 * loads, wrapping a lookup failure in VLRuntimeException.
 */
package com.renralia.define;

import android.app.Activity;
import android.content.Intent;

import com.renralia.activity.AbstractVLActivity;
import com.renralia.activity.VLBillingActivity;
import com.renralia.activity.VLUnityActivity;
import com.renralia.application.VLKoiApp;
import com.renralia.exception.VLRuntimeException;
import com.renralia.g.scndl.en.StartActivity;
import com.renralia.util.VLLogUtil;
import com.renralia.util.VLStringUtil;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Activityの識別子を定義する列挙型
 */
public enum VLView implements IVLResource {
  /**
   * ゲームスタート画面
   */
  START {
    @Override
    public Class<? extends Activity> getViewClass() {
      return StartActivity.class;
    }
  },

  /**
   * 課金画面
   */
  BILLING {
    @Override
    public Class<? extends Activity> getViewClass() {
      return VLBillingActivity.class;
    }
  },

  /**
   * Unity画面
   */
  UNITY {
    @Override
    public Class<? extends Activity> getViewClass() {
      return VLUnityActivity.class;
    }
  };

  /**
   * 列挙された値を保持するMap.
   */
  private static final Map<String, VLView> map = new LinkedHashMap<String, VLView>();

  /**
   * 初期化
   */
  static {
    // Static initializers run after every constant is constructed, so each name field is already
    // set here; LinkedHashMap keeps declaration order.
    for (VLView activity : EnumSet.allOf(VLView.class)) {
      map.put(activity.name, activity);
    }
  }

  /**
   * Viewの名前（ハッシュとかに使用）.
   */
  private String name;

  /**
   * コンストラク.
   */
  private VLView() {
    // This lower-cased identifier is the key stored in the lookup map.
    this.name = VLStringUtil.toLowerCase(this.name());
  }

  /**
   * 暗黙的に定義されたコンストラクタ以外の値を使用する場合に呼び出すコンストラク.
   * 
   * @param name Viewの名前
   */
  private VLView(String name) {
    this.name = name;
  }

  /**
   * 渡される視画名から列挙型の値を返す.
   * 
   * @param activity 視画名
   * @return VLView 列挙型の値を返す
   */
  public static VLView getActivityByName(String activity) {
    // Returns null for an unknown name, because map.get finds no entry; callers must handle that.
    return map.get(activity);
  }

  /**
   * 新しいActivityに遷移するインテント作成用メソッド.
   * 
   * @return startActivity実行用インテント
   */
  public Intent getIntent() {
    // Uses the application-wide context from VLKoiApp, not an Activity context.
    return new Intent(VLKoiApp.getContext(), getViewClass());
  }

  /**
   * Activityの名前の取得.
   * 
   * @return Activityの名前
   */
  public String getName() {
    return this.name;
  }

  /**
   * Activityの名前からクラス情報の取得.
   * 
   * @return Activityのクラス
   */
  protected final Class<? extends AbstractVLActivity> getViewClassByName() {
    VLLogUtil.logMethodStart();

    // Declared outside the try so both catch blocks can include it in their log output.
    String className = null;

    try {
      className = VLKoiApp.getResourceString(this);
      // The class name comes from the resource registered under getKey(), not from the
      // getViewClass override.
      return (Class<? extends AbstractVLActivity>) Class.forName(className);
    } catch (ClassNotFoundException e) {
      VLLogUtil.logD("view.xmlに定義したクラスが存在しない : ", className);
      throw new VLRuntimeException(e);
    } catch (ClassCastException e) {
      VLLogUtil.logD("view.xmlに定義したクラスがAbstractVLActivityを継承していない : ", className);
      throw new VLRuntimeException(e);
    }
  }

  /**
   * リソースファイルに記載された値に対するキーを返す.
   * 
   * @return キー
   */
  @Override
  public String getKey() {
    // Built from the enum identifier, not the name field, so a custom name passed to the String
    // constructor would not change the key.
    return "view_" + VLStringUtil.toLowerCase(name());
  }

  /**
   * Viewのクラスの取得.
   * 
   * @return Viewのクラス
   */
  public abstract Class<? extends Activity> getViewClass();
}
