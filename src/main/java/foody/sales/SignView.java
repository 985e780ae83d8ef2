/*
 * Captures a hand-drawn signature: touch-down starts a stroke, each move adds a point and redraws,
 * and onDraw joins each move point to the one before it on a light gray background. getSign
 * returns the drawing-cache bitmap, signClear drops all points and the count, and getMoveCnt
 * reports the move events recorded since the last clear.
 */
package foody.sales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SignView extends View {

	private Paint mPaint;
	private ArrayList<Point> arPoint = new ArrayList<Point>();
	/**
	 * Move events since the last clear; a caller can read 0 to tell that nothing was drawn.
	 */
	private int moveCnt;
	
	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(3);
		mPaint.setAntiAlias(true);
		
		setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					arPoint.add(new Point(event.getX(), event.getY(), false));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {		
					moveCnt ++;
					arPoint.add(new Point(event.getX(), event.getY(), true));
					invalidate();
					return true;
			    }
				return false;
			}
		});
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
    public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		for( int ii = 0; ii< arPoint.size(); ii++) {
			// Only move points draw, linking back to the previous point, so a down point starts a
			// new stroke without a line from the last one.
			if (arPoint.get(ii).Draw)
				canvas.drawLine(arPoint.get(ii - 1).x, arPoint.get(ii - 1).y,
						arPoint.get(ii).x, arPoint.get(ii).y, mPaint);
			
		}
	}
	
	public Bitmap getSign() {
		buildDrawingCache();
		return getDrawingCache();
	}
	
	public void signClear() {
		moveCnt = 0;
		arPoint.clear();
		invalidate();
	}
	
	public int getMoveCnt() {
		return moveCnt;
	}
	
	public class Point {
		float x, y;
		boolean Draw;
		Point(float _x, float _y, boolean draw) {
			x = _x;
			y = _y;
			Draw = draw;
		}
	}
	
}
