/*
 * Plays a scale-in or scale-out of a bitmap in a translucent full-screen OpenGL ES 2 overlay added
 * through the window manager. makeScaleIn or makeScaleOut loads the bitmap into the single
 * renderer, stores both rectangles and installs a new ScaleAnimation. start then attaches the
 * surface, so the GL thread compiles the program, builds a panel sized to the large rectangle and
 * draws it each frame. On each frame the animation rewrites the panel's model matrix, moving
 * between the small rectangle's position and scale and the view center at full size. When the
 * animation completes, listeners run on the main thread, and dismiss removes the overlay.
 */
package com.lornevan.enote.notepad.widget.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.ice.animation.Animation;
import com.ice.engine.AbstractRenderer;
import com.ice.engine.Res;
import com.ice.graphics.geometry.CoordinateSystem;
import com.ice.graphics.geometry.Geometry;
import com.ice.graphics.geometry.GeometryDataFactory;
import com.ice.graphics.geometry.IBOGeometry;
import com.ice.graphics.geometry.IndexedGeometryData;
import com.ice.graphics.shader.FragmentShader;
import com.ice.graphics.shader.Program;
import com.ice.graphics.shader.VertexShader;
import com.ice.graphics.texture.BitmapTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;

public class ScaleAnimator {
	private static final long DURATION = 400l;
	private static final float FOVY = 60.f;
	private static final float Z_NEAR = 1.f;
	private static final float Z_FAR = 10.f;
	private static final String FRAGMENT_ASSET = "shaders/normal_fragment.glsl";
	private static final String VERTEX_ASSET = "shaders/normal_vertex.glsl";

	/**
	 * Screen size of the default display, read once; ScaleAnimation uses it to map screen pixels
	 * into view space.
	 */
	private final Point fullWindowSize = new Point();
	/**
	 * Completion callbacks are posted through this handler because frames run on the GL thread.
	 */
	private final Handler mainHandler;
	private Context context;
	private WindowManager windowManager;
	private GLSurfaceView glSurfaceView;
	private Render render;
	private boolean attachedToWindow;

	/**
	 * createGLSurfaceView also assigns render, so the make methods depend on this constructor
	 * having run it.
	 */
	public ScaleAnimator(Context context) {
		this.context = context;
		glSurfaceView = createGLSurfaceView(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getSize(fullWindowSize);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	private GLSurfaceView createGLSurfaceView(Context context) {
		GLSurfaceView surfaceView = new GLSurfaceView(context);
		surfaceView.setEGLContextClientVersion(2);
		// Requests RGBA 8-8-8-8 with a 16-bit depth buffer and no stencil, so alpha is kept for
		// the translucent overlay.
		surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		surfaceView.setRenderer(render = new Render());
		return surfaceView;
	}

	/**
	 * The single renderer is reused for every call, so a new call replaces the bitmap, bounds and
	 * animation of the previous one, and the Rect objects are stored as given.
	 */
	public AnimatorFactory.Animation makeScaleIn(Bitmap bitmap, Rect smallBounds, Rect largeBounds) {
		render.frontTexture.setBitmap(bitmap);
		render.smallBounds = smallBounds;
		render.largeBounds = largeBounds;
		render.animation = new ScaleAnimation(DURATION, smallBounds, largeBounds, true);
		return render;
	}

	public AnimatorFactory.Animation makeScaleOut(Bitmap bitmap, Rect smallBounds, Rect largeBounds) {
		render.frontTexture.setBitmap(bitmap);
		render.smallBounds = smallBounds;
		render.largeBounds = largeBounds;
		// The false flag makes onAttach run progress backwards, from large to small.
		render.animation = new ScaleAnimation(DURATION, smallBounds, largeBounds, false);
		return render;
	}

	/**
	 * Only removes the view when start has added it, so repeated calls do nothing.
	 */
	public void dismiss() {
		if (attachedToWindow) {
			windowManager.removeView(glSurfaceView);
			attachedToWindow = false;
		}
	}

	private class Render extends AbstractRenderer implements AnimatorFactory.Animation {
		Geometry panel;
		Program program;
		BitmapTexture frontTexture;
		Rect smallBounds, largeBounds;
		public Animation animation;
		float[] panelMatrix = new float[16];
		List<AnimatorFactory.Listener> animationListeners = new ArrayList<>();
		private CoordinateSystem.SimpleGlobal global;

		{
			frontTexture = new BitmapTexture(null);
		}

		@Override
		protected void onCreated(EGLConfig config) {
			// Back-face culling keeps only front-facing triangles, and the transparent clear color
			// lets the app show through wherever the panel is not drawn.
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glClearColor(0, 0, 0, 0);

			frontTexture.prepare();

			String vertexCode = Res.assetSting(context, VERTEX_ASSET);
			String fragCode = Res.assetSting(context, FRAGMENT_ASSET);
			VertexShader vertexShader = new VertexShader(vertexCode);
			FragmentShader fragmentShader = new FragmentShader(fragCode);

			program = new Program();
			program.attachShader(vertexShader, fragmentShader);
			program.link();
		}

		@Override
		protected void onChanged(int width, int height) {
			GLES20.glViewport(0, 0, width, height);

			global = new CoordinateSystem.SimpleGlobal();
			float aspectRatio = (float) width / height;
			global.eye(1.0001f);
			global.perspective(ScaleAnimator.FOVY, aspectRatio, ScaleAnimator.Z_NEAR, ScaleAnimator.Z_FAR);

			// 2·tan(30°) ≈ 1.1547 is the height of the 60° frustum's cross-section at distance 1,
			// and the width is that value times the aspect ratio.
			float depth = (float) (Math.tan(Math.toRadians(FOVY / 2.0)) * 2.0);
			float visibleWidth = aspectRatio * depth;
			float visibleHeight = depth;

			float scaledWidth = width, scaledHeight = height;
			// Scales the large rectangle from pixels into view units; for example, on a 1080×1920
			// surface a 1080×960 rectangle gives 0.6495 × 0.5774, which is the full width and half
			// the height. largeBounds must already be set by a make method.
			float panelWidth = visibleWidth * largeBounds.width() / scaledWidth;
			float panelHeight = visibleHeight * largeBounds.height() / scaledHeight;

			// Pairs the geometry's attribute keys with the shader's names, so texture coordinates
			// bind to a_TexCoordinate.
			final Map<Object, Object> map = new HashMap<>();
			map.put("a_Position", "a_Position");
			map.put("a_Texture", "a_TexCoordinate");
			IndexedGeometryData data = GeometryDataFactory.createStripGridData(panelWidth,
					panelHeight, 1, 1);
			data.getFormatDescriptor().namespace(map);
			panel = new IBOGeometry(data, program.getVertexShader());
			panel.setTexture(frontTexture);
			panel.getCoordinateSystem().setGlobal(global);
		}

		@Override
		protected void onFrame() {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			updateAnimation();

			// updateShader sits between attach and draw so the draw uses this frame's matrix.
			panel.attach();
			updateShader();
			panel.draw();
			panel.detach();
		}

		private void updateAnimation() {
			if (animation == null) {
				return;
			}
			animation.attach();
			animation.detach();
			// Clearing animation stops later frames from updating the matrix, so the panel stays
			// at its last pose and isOver reports true.
			if (animation.isCompleted()) {
				animation = null;

				ScaleAnimator.this.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Copies the list and clears it first, so each listener fires once per run
						// and a listener added from onComplete waits for the next run.
						List<AnimatorFactory.Listener> listeners = new ArrayList<>(animationListeners);
						animationListeners.clear();
						for (AnimatorFactory.Listener listener : listeners) {
							listener.onComplete();
						}
					}
				});
			}
		}

		private void updateShader() {
			panel.getCoordinateSystem().modelViewProjectMatrix(panelMatrix);
			program.getVertexShader().uploadUniform("u_MVPMatrix", panelMatrix);
		}

		@Override
		public void addListener(AnimatorFactory.Listener listener) {
			// Duplicate registrations are ignored.
			if (animationListeners.contains(listener)) {
				return;
			}
			animationListeners.add(listener);
		}

		@Override
		public void start() {
			// Guards against adding the same view twice; dismiss resets the flag.
			if (attachedToWindow) {
				return;
			}
			attachedToWindow = true;
			// Full-screen, non-focusable overlay that may extend past the screen decorations. Its
			// translucent format matches the surface so content below stays visible.
			WindowManager.LayoutParams params =
				new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			windowManager.addView(glSurfaceView, params);
		}

		@Override
		public boolean isOver() {
			// Also true before any make call, when no animation is set.
			return animation == null || animation.isCompleted();
		}
	}

	/**
	 * Interpolates the panel from the small rectangle's center and relative size to the view
	 * origin at scale 1.
	 */
	private class ScaleAnimation extends Animation {
		private float startX, startY;
		private float endX = 0.f, endY = 0.f;
		private float startSX, startSY;
		private float endSX = 1.f, endSY = 1.f;
		private boolean flipIn;

		private ScaleAnimation(long duration, Rect smallBounds, Rect largeBounds, boolean flipIn) {
			super(duration);
			this.flipIn = flipIn;

			// Map the small bounds' screen center into view-space coordinates at unit depth
			float depth = (float) (Math.tan(Math.toRadians(ScaleAnimator.FOVY / 2.0)) * 2.0);
			float windowWidth = fullWindowSize.x;
			float windowHeight = fullWindowSize.y;
			float aspectRatio = windowWidth / windowHeight;
			float visibleWidth = aspectRatio * depth;
			float visibleHeight = depth;

			// Screen y grows downward while view y grows upward, hence the sign flip. For example,
			// a center of (270, 480) on a 1080×1920 screen gives ratios (-0.25, 0.25) and a start
			// of (-0.1624, 0.2887).
			float ratioX = (smallBounds.centerX() / windowWidth - 0.5f);
			float ratioY = (smallBounds.centerY() / windowHeight - 0.5f) * -1;
			this.startX = visibleWidth * ratioX;
			this.startY = visibleHeight * ratioY;
			// The start scale is the small size relative to the panel; for example, a width of 270
			// against 1080 gives 0.25.
			this.startSX = smallBounds.width() / (float) largeBounds.width();
			this.startSY = smallBounds.height() / (float) largeBounds.height();
		}

		@Override
		protected void onAttach(float percent) {
			// Reverses the progress for scale-out, so it starts at full size in the center and
			// ends at the small rectangle.
			if (!flipIn) {
				percent = 1 - percent;
			}
			updateMatrix(percent);
			updateMatrix(percent);
		}

		private void updateMatrix(float percent) {
			float x = this.startX + (endX - startX) * percent;
			float y = this.startY + (endY - startY) * percent;
			float sx = this.startSX + (endSX - startSX) * percent;
			float sy = this.startSY + (endSY - startSY) * percent;

			float[] modelMatrix = render.panel.getCoordinateSystem().modelMatrix();
			Matrix.setIdentityM(modelMatrix, 0);
			// translateM followed by scaleM gives T·S, so vertices are scaled about the panel's
			// own origin before being moved.
			Matrix.translateM(modelMatrix, 0, x, y, 0);
			Matrix.scaleM(modelMatrix, 0, sx, sy, 1);
		}
	}
}
