/*
 * Overlays a splash sequence on a UnityPlayer. The constructor adds a full-screen background view
 * and a centred logo view, both invisible, to the player. startAnimation then drives them from a
 * Handler loop that reruns about every 10 ms and measures seconds from its own start time: the
 * background turns opaque white, and after 0.3 s the logo appears and its frame animation starts.
 * After 2.1 s exitAnimation runs a second loop that fades both views and removes them from the
 * player.
 */
package com.zenbevio.csharp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class LaunchAnimator {

  private final UnityPlayer unityPlayer;
  private final Handler handler = new Handler();
  private final ImageView background;
  private final ImageView logoImage;
  /**
   * Taken from the logo's background drawable; the cast requires R.drawable.splash_ani to be an
   * AnimationDrawable, or construction throws ClassCastException.
   */
  private final AnimationDrawable logoAni;
  /**
   * Set once the logo is shown and started, and never cleared, so that start happens at most once
   * per instance.
   */
  private boolean isStart = false;

  // ====================== 动画缓动函数 =======
  private interface EasingFunction {
    float ease(float progress);
  }

  private EasingFunction linear =
      new EasingFunction() {
        @Override
        public float ease(float progress) {
          return progress;
        }
      };

  private EasingFunction outSine =
      new EasingFunction() {
        @Override
        public float ease(float progress) {
          return (float) Math.sin((progress * Math.PI) / 2);
        }
      };

  private EasingFunction inSine =
      new EasingFunction() {
        @Override
        public float ease(float progress) {
          return 1 - (float) Math.cos((progress * Math.PI) / 2);
        }
      };

  private EasingFunction inOutSine =
      new EasingFunction() {
        @Override
        public float ease(float progress) {
          // Cosine ease that starts and ends slowly: 0 maps to 0, 0.5 to 0.5 and 1 to 1, since
          // (cos(pi) - 1) * -0.5 = 1.
          return ((float) Math.cos(Math.PI * progress) - 1) * -0.5f;
        }
      };

  // ====================== 构造函数 =======
  public LaunchAnimator(Context ctx, UnityPlayer player) {
    this.unityPlayer = player;

    // 全屏背景
    background = new ImageView(ctx);
    background.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    background.setBackgroundColor(Color.BLACK); // 初始黑色
    background.setAlpha(0f); // 初始完全透明
    player.addView(background);

    // logo 帧动画
    logoImage = new ImageView(ctx);
    logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    logoImage.setBackgroundResource(R.drawable.splash_ani);
    logoImage.setAlpha(0f); // 初始透明

    // 宽度为屏幕宽的 0.95，高度按 546:94 的宽高比
    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    int targetWidth = (int) (metrics.widthPixels * 0.95f);
    // Example: a 1080 px wide screen gives a width of 1026 px and a height of (int)(1026 * 94 /
    // 546) = 176 px.
    int targetHeight = (int) (targetWidth * 94.0f / 546.0f);

    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(targetWidth, targetHeight);
    params.gravity = Gravity.CENTER;
    logoImage.setLayoutParams(params);

    // 偏移: (-0.136 * screenW, -0.05 * screenH)
    logoImage.setTranslationX(-metrics.widthPixels * 0.136f);
    // On a 1080 x 2400 screen the centred logo shifts about 146.9 px left and 120 px up.
    logoImage.setTranslationY(-metrics.heightPixels * 0.05f);
    // Must follow setBackgroundResource, because it reads the drawable that call installed.
    logoAni = (AnimationDrawable) logoImage.getBackground();
    player.addView(logoImage);
  }

  // ====================== 启动动画 =======
  public void startAnimation() {
    final long startTime = System.currentTimeMillis();
    background.setBackgroundColor(Color.WHITE);
    background.setAlpha(0f);
    Runnable r =
        new Runnable() {
          @Override
          public void run() {
            float progress = (System.currentTimeMillis() - startTime) / 1000F;
            // A negative elapsed time, possible if the wall clock moves back, skips the frame and
            // only reschedules.
            if (progress >= 0) {
              // 入场动画
              handleAppearAnimation(progress);
              if (progress > 2.1f) {
                // 进入退场动画
                handler.removeCallbacks(this);
                exitAnimation();
                return;
              }
            }
            handler.postDelayed(this, 10);
          }
        };
    handler.post(r);
  }

  private void exitAnimation() {
    final long startTime = System.currentTimeMillis();
    Runnable r =
        new Runnable() {
          @Override
          public void run() {
            float progress = (System.currentTimeMillis() - startTime) / 1000F;
            handleDisappearAnimation(progress);
            // Past 0.5 s the tick has already set both alphas to 0, so the views are detached and
            // the loop stops rescheduling.
            if (progress > 0.5F) {
              unityPlayer.removeView(logoImage);
              unityPlayer.removeView(background);
              handler.removeCallbacks(this);
            } else {
              handler.postDelayed(this, 10);
            }
          }
        };
    handler.post(r);
  }

  private void handleAppearAnimation(float progress) {
    // Up to 0.3 s the background is held opaque white; from 0.3 s to 1.7 s the first tick shows
    // the logo and starts its animation; from 1.7 s to 2.1 s nothing changes.
    if (progress <= 0.3F) {
      // 0-0.3s: 白色背景直接完全显示
      linear.ease(progress / 0.3f);
      background.setAlpha(1f);
      background.setBackgroundColor(Color.WHITE);
    } else if (progress > 0.3F && progress <= 1.7f) {
      background.setAlpha(1f);
      if (!isStart) {
        logoImage.setAlpha(1f);
        isStart = true;
        logoAni.start();
      }
    }
  }

  private void handleDisappearAnimation(float progress) {
    // logo 在 0.3s 内淡出，背景在 0.5s 内淡出 (inOutSine)
    if (progress > 0.0F && progress <= 0.3F) {
      // At 0.15 s the eased value is 0.5, so logo alpha is 0.5; after 0.3 s it keeps its last
      // value until the branch below zeroes it.
      float eased = inOutSine.ease(progress / 0.3f);
      logoImage.setAlpha(1f - eased);
    }

    if (progress > 0 && progress <= 0.5f) {
      // At 0.15 s, inOutSine(0.3) = (cos(0.3 pi) - 1) * -0.5 ≈ 0.206, giving a background alpha of
      // about 0.794.
      float eased = inOutSine.ease(progress / 0.5f);
      background.setAlpha(1 - eased);
    } else if (progress > 0.50f) {
      background.setAlpha(0);
      logoImage.setAlpha(0);
    }
  }
}
