/*
 * Bottom menu with five options. A tap resets all icons to their off image, switches the tapped
 * one to its on image and reports the option number to the hosting Home activity. onFinishInflate
 * inflates the menu layout into this view, binds the five option containers and icons, and starts
 * with every icon off.
 */
package com.obreno.tarjetasgtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MenuComponent extends LinearLayout implements View.OnClickListener {

	/**
	 * These numbers are what Home.optionSelected receives.
	 */
	private static final int MAGICOS = 1;
	private static final int BENEFICIOS = 2;
	private static final int CUOTAS = 3;
	private static final int ADELANTOS = 4;
	private static final int MAS = 5;

	private LinearLayout op1, op2, op3, op4, op5;
	private ImageView iv1, iv2, iv3, iv4, iv5;

	private Home home;

	public MenuComponent(Context context, AttributeSet as) {
		super(context, as);

	}

	public void onFinishInflate() {
		// Inflation comes before the lookups below, which would otherwise find no children.
		LayoutInflater.from(getContext()).inflate(R.layout.menucomponent, this);

		super.onFinishInflate();

		// The view must sit in a Home activity; any other context fails this cast.
		home = (Home) getContext();

		op1 = (LinearLayout) findViewById(R.id.menu_op1);
		op2 = (LinearLayout) findViewById(R.id.menu_op2);
		op3 = (LinearLayout) findViewById(R.id.menu_op3);
		op4 = (LinearLayout) findViewById(R.id.menu_op4);
		op5 = (LinearLayout) findViewById(R.id.menu_op5);

		op1.setOnClickListener(this);
		op2.setOnClickListener(this);
		op3.setOnClickListener(this);
		op4.setOnClickListener(this);
		op5.setOnClickListener(this);

		iv1 = (ImageView) findViewById(R.id.menu_iv1);
		iv2 = (ImageView) findViewById(R.id.menu_iv2);
		iv3 = (ImageView) findViewById(R.id.menu_iv3);
		iv4 = (ImageView) findViewById(R.id.menu_iv4);
		iv5 = (ImageView) findViewById(R.id.menu_iv5);

		colorDefaultOptions();
	}

	@Override
	public void onClick(View v) {
		// Resetting first leaves only the last tapped option's icon in its on state.
		colorDefaultOptions();
		if (v == op1) {
			colorSelectedOption(MAGICOS);
			home.optionSelected(MAGICOS);
		} else if (v == op2) {
			colorSelectedOption(BENEFICIOS);
			home.optionSelected(BENEFICIOS);
		} else if (v == op3) {
			colorSelectedOption(CUOTAS);
			home.optionSelected(CUOTAS);
		} else if (v == op4) {
			colorSelectedOption(ADELANTOS);
			home.optionSelected(ADELANTOS);
		} else if (v == op5) {
			colorSelectedOption(MAS);
			home.optionSelected(MAS);

		}
	}

	private void colorDefaultOptions() {
		iv1.setImageResource(R.drawable.op_off_magicos);
		iv2.setImageResource(R.drawable.op_off_beneficio);
		iv3.setImageResource(R.drawable.op_off_cuotas);
		iv4.setImageResource(R.drawable.op_off_adelantos);
		iv5.setImageResource(R.drawable.op_off_mas);
	}

	/**
	 * Switches only the icon for the given number; any value outside 1 to 5 matches no case and
	 * changes nothing.
	 */
	private void colorSelectedOption(int option) {
		switch (option) {
		case MAGICOS:
			iv1.setImageResource(R.drawable.op_on_magicos);
			break;
		case BENEFICIOS:
			iv2.setImageResource(R.drawable.op_on_beneficio);
			break;
		case CUOTAS:
			iv3.setImageResource(R.drawable.op_on_cuotas);
			break;
		case ADELANTOS:
			iv4.setImageResource(R.drawable.op_on_adelantos);
			break;
		case MAS:
			iv5.setImageResource(R.drawable.op_on_mas);
			break;
		}
	}
}
