/*
 * Creates and holds the editor's shared services for one InkCanvas. The native libraries are
 * installed with the canvas context, then the toolkit and the selection, options and colour
 * managers are built, and a stroke shape is registered as the default shape module. Each service
 * receives this context, and ColorManager reads the selection manager in its constructor, so the
 * creation order in init matters. dispose releases every registered shape module and drops the
 * set.
 */
package com.elnovex.widget.inkEditor;

import com.elnovex.epen.Libraries;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionInfoManager;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.StrokeShape;

import java.util.HashSet;

public class InkContext {
	private final InkCanvas inkCanvas;

	public AbstractShape mDefaultShapeModule;

	/**
	 * Being a set, it keeps one entry if the same module is registered twice, and its iteration
	 * order is not defined.
	 */
	protected HashSet<AbstractShape> shapeModules = new HashSet<AbstractShape>();

	private SelectionInfoManager selectionManager;

	private OptionsManager optionsManager;

	private ColorManager colorManager;

	private EditorToolkit svgToolkit;

	private HandwritingEventListener handwritingListener;

	public InkContext(InkCanvas inkCanvas) {
		super();
		this.inkCanvas = inkCanvas;
		init();
	}

	private void init() {
		Libraries.install(inkCanvas.getContext());
		svgToolkit = new EditorToolkit();
		selectionManager = new SelectionInfoManager(this);
		optionsManager = new OptionsManager(this);
		colorManager = new ColorManager(this);
		mDefaultShapeModule = new StrokeShape(this);
		shapeModules.add(mDefaultShapeModule);
	}

	public void dispose() {
		// After dispose the set is null, so registerShapeModule would throw NullPointerException
		// and getShapeModules returns null; a second dispose does nothing.
		if (shapeModules != null) {
			for (AbstractShape sm : shapeModules) {
				sm.dispose();
			}
			shapeModules = null;
		}
	}

	public InkCanvas getInkCanvas() {
		return inkCanvas;
	}

	public EditorToolkit getSVGToolkit() {
		return this.svgToolkit;
	}

	public void registerShapeModule(AbstractShape shapeModule) {
		shapeModules.add(shapeModule);
	}

	public SelectionInfoManager getSelectionManager() {
		return selectionManager;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public HashSet<AbstractShape> getShapeModules() {
		return shapeModules;
	}

	public OptionsManager getOptionsManager() {
		return optionsManager;
	}

	public ColorManager getColorManager() {
		return colorManager;
	}

	public void setHandwritingEventListener(HandwritingEventListener l) {
		this.handwritingListener = l;
	}

	public HandwritingEventListener getHandwritingEventListener() {
		return handwritingListener;
	}

}
