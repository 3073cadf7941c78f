/*
 * Runs one addition game session as an Android activity. It reads the level from shared
 * preferences, builds exercises with one blank field, takes digit taps from twelve card buttons,
 * and tracks progress, stages, errors and elapsed seconds. A card tap goes through selNumber to
 * the level's verificarLevel method, which after a one-second delay calls nextExerc or
 * wrongAnswer. Those either build the next exercise through reloadData and the level's openLevel
 * method, or start the Gamestep, Gamewin or Gamelose screen. When such a screen returns, onResume
 * builds a fresh exercise or, once endGame is set, saves the session totals through closePage and
 * finishes.
 */
package com.rallavel.mathdelicious.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Play extends Activity {
	
	/**
	 * Shared preferences file named prefs: it supplies addLevel on create and on each resume, and
	 * receives the session totals in closePage.
	 */
	SharedPreferences prefs;
	TextView tNivel, tFinal, tStage, tNumExerc, tN1, tN2, tSignal, tEqual, tRes;
	/**
	 * Eight error markers; wrongAnswer hides them in order, one per counted error, and the eighth
	 * counted error ends the game.
	 */
	ImageView iconWrong[] = new ImageView[8];
	/**
	 * Card buttons; button i enters the value numv[i], so the order of numv decides what each
	 * button means.
	 */
	Button cartas[] = new Button[12];
	
	/**
	 * Current exercise: vres is the sum, vnum1 and vnum2 the addends. pos marks the blank field: 1
	 * for the first addend, 2 for the second, 3 for the result; selNumber uses it to choose which
	 * field to clear.
	 */
	int vres =0, vnum1 =0, vnum2 =0, pos =0, startGame =0, selValue =0, selNum =0;
	
	/**
	 * Session state. nivel is the level 1 to 4, etapa the stage and numExerc the 1-based exercise
	 * number. noClick is 1 while an answer waits out its one-second delay, blocking taps.
	 * finalValue tracks a multi-digit entry: 0 before the first digit, 10 after one, 100 after two
	 * (level 4), then the parsed answer. firstSel holds the digits entered so far. newStage,
	 * startWrong and endGame are 0/1 flags read by nextExerc, wrongAnswer and onResume; TimerCount
	 * counts seconds.
	 */
	int nivel =1, etapa =1, numEtapas =0, numExerc =1, numWrong =0, startWrong =0, newStage =0, playSound =1, endGame =0, TimerCount =0, firstSel =0, finalValue =0, noClick =0;
	
	/**
	 * Seconds are counted only while this is 1; it is cleared while a stage, win or close screen
	 * is shown and set again in onResume.
	 */
	int playTimer =0;
	
	/**
	 * Per-level tables indexed by nivel-1. exerc is the number of exercises, minValue and maxValue
	 * bound the random numbers, newStage1 and newStage2 are the last exercises of stages 1 and 2.
	 * For level 4, stage 1 covers exercises 1 to 8, stage 2 covers 9 to 19 and stage 3 covers 20
	 * to 30.
	 */
	int exerc[] =             {20, 30, 30, 30};
	int minValue[] =          {1, 1, 30, 100};
	int maxValue[] =          {9, 50, 99, 999};
	int newStage1[] =         {12, 12, 12, 8};
	int newStage2[] =         {20, 24, 24, 19};
	
	// Card values; entries of 10 and above are not digits
	int numv[] = {1,2,3,4,5,6,7,8,9,10,0,11};
	
	/**
	 * racio is the progress percentage earned per correct answer, set in onResume; percExerc
	 * accumulates it for the progress bar and is saved as addPerc.
	 */
	double racio=1;
	float percExerc=0;
	
	ProgressBar prBar;
	
	/**
	 * Created along with the activity on the main thread, so the timer task posts through it to
	 * update TimerCount there.
	 */
	final Handler handler = new Handler();
	/**
	 * Non-daemon timer, scheduled in startTimer and canceled in closePage and onDestroy.
	 */
	Timer timer = new Timer(false);
	
	ImageButton btnConfSound;
	
	/**
	 * Taken from the launching intent; in level 1 it widens the random sum range, and it is
	 * forwarded to the first Gamestep screen.
	 */
	boolean typePay = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameplay);
		
		// Without extras, typePay stays false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			typePay = extras.getBoolean("typePay");
			Log.e("......", ""+typePay);
		}
		
		ImageButton btnClose = findViewById(R.id.btnClosePlay);
		btnClose.setOnClickListener(v -> closePage());
		
		btnConfSound = findViewById(R.id.btnSound);
		btnConfSound.setOnClickListener(v -> confSound());
		
		tNivel = findViewById(R.id.txtNivel);
		tFinal = findViewById(R.id.txtFinal);
		tStage = findViewById(R.id.txtStage);
		tNumExerc = findViewById(R.id.txtNumExerc);
		tN1 = findViewById(R.id.txtNum1);
		tN2 = findViewById(R.id.txtNum2);
		tSignal = findViewById(R.id.txtSignal);
		tEqual = findViewById(R.id.txtEqual);
		tRes = findViewById(R.id.txtRes);
		
		iconWrong[0] = findViewById(R.id.star1);
		iconWrong[1] = findViewById(R.id.star2);
		iconWrong[2] = findViewById(R.id.star3);
		iconWrong[3] = findViewById(R.id.star4);
		iconWrong[4] = findViewById(R.id.star5);
		iconWrong[5] = findViewById(R.id.star6);
		iconWrong[6] = findViewById(R.id.star7);
		iconWrong[7] = findViewById(R.id.star8);
		
		cartas[0] = findViewById(R.id.btn1);
		cartas[1] = findViewById(R.id.btn2);
		cartas[2] = findViewById(R.id.btn3);
		cartas[3] = findViewById(R.id.btn4);
		cartas[4] = findViewById(R.id.btn5);
		cartas[5] = findViewById(R.id.btn6);
		cartas[6] = findViewById(R.id.btn7);
		cartas[7] = findViewById(R.id.btn8);
		cartas[8] = findViewById(R.id.btn9);
		cartas[9] = findViewById(R.id.btn10);
		cartas[10] = findViewById(R.id.btn11);
		cartas[11] = findViewById(R.id.btn12);
		
		cartas[0].setOnClickListener(v -> selNumber(0));
		cartas[1].setOnClickListener(v -> selNumber(1));
		cartas[2].setOnClickListener(v -> selNumber(2));
		cartas[3].setOnClickListener(v -> selNumber(3));
		cartas[4].setOnClickListener(v -> selNumber(4));
		cartas[5].setOnClickListener(v -> selNumber(5));
		cartas[6].setOnClickListener(v -> selNumber(6));
		cartas[7].setOnClickListener(v -> selNumber(7));
		cartas[8].setOnClickListener(v -> selNumber(8));
		cartas[9].setOnClickListener(v -> selNumber(9));
		cartas[10].setOnClickListener(v -> selNumber(10));
		cartas[11].setOnClickListener(v -> selNumber(11));
		
		prBar = findViewById(R.id.pbar);
		
		prefs = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
		// A stored level outside 1 to 4, or none at all, falls back to level 1, so every nivel-1
		// index into the tables stays in range.
		if (prefs.getInt("addLevel", 1) >=1 && prefs.getInt("addLevel", 1) <=4) {
			nivel = prefs.getInt("addLevel", 1);
		} else {
			nivel =1;
		}
		
		int i;
		// Shuffle the cards above level 1
		if (nivel >1) {
			Random rnd = new Random();
			// 100 swaps of two random positions; a swap where p1 equals p2 leaves the array
			// unchanged.
			for (i =1; i <=100; i++) {
				int p1 = rnd.nextInt(12);
				int p2 = rnd.nextInt(12);
				int x = numv[p1];
				numv[p1] = numv[p2];
				numv[p2] = x;
			}
		}
		
		// After shuffling, each button's image must follow its new value. The drawable name is the
		// prefix plus the value, so add2 with value 7 gives add27, looked up by name in this
		// package. Level 1 keeps the layout's images because its values are not shuffled.
		if (nivel ==2 || nivel ==4) {
			int valor;
			String imagen;
			for (i=0; i<12; i++) {
				imagen = "add2"+numv[i];
				valor = getResources().getIdentifier(imagen, "drawable", getPackageName());
				
				cartas[i].setBackgroundResource(valor);
			}
		}
		
		// Level 3 uses the add1 image set instead.
		if (nivel ==3) {
			int valor;
			String imagen;
			for (i=0; i<12; i++) {
				imagen = "add1"+numv[i];
				valor = getResources().getIdentifier(imagen, "drawable", getPackageName());
				
				cartas[i].setBackgroundResource(valor);
			}
		}
		
		tNivel.setText(String.valueOf(nivel));
		prBar.setProgress(0, false);
		
		// Fresh session: stage 1, exercise 1, no errors, no progress.
		etapa =1;
		numExerc =1;
		numWrong =0;
		percExerc =0;
		
		startGame =1;
		TimerCount =0;
		tStage.setText(String.valueOf(1));
		
		// The stage 1 intro screen opens at once; the first exercise is built in onResume.
		Intent nextpage = new Intent(Play.this, Gamestep.class);
		nextpage.putExtra("st", etapa);
		nextpage.putExtra("vl", nivel);
		Log.e("......", ""+typePay);
		nextpage.putExtra("typePay", typePay);
		startActivity(nextpage);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Example: level 1 has 20 exercises, so each correct answer adds 5 percent; level 2 adds
		// about 3.33.
		racio = 100.0 / exerc[nivel-1];
		
		tFinal.setText(String.valueOf(exerc[nivel-1]));
		tStage.setText(String.valueOf(etapa));
		tNivel.setText(String.valueOf(nivel));
		tNumExerc.setText(String.valueOf(numExerc));
		
		// endGame is set just before Gamewin or Gamelose is started, so coming back here saves the
		// totals and closes instead of continuing.
		if (endGame ==1) {
			endGame =0;
			closePage();
		} else {
			// The level is read again so it matches the stored setting on every resume.
			if (prefs.getInt("addLevel", 1) >=1 && prefs.getInt("addLevel", 1) <=4) {
				nivel = prefs.getInt("addLevel", 1);
			} else {
				nivel =1;
			}
			
			// numEtapas counts resumes that do not end the game. The first (numEtapas 0) only
			// builds an exercise. The second starts the timer, so startTimer schedules its task
			// once per activity; later ones only resume counting through playTimer.
			if (numEtapas >=1) {
				if (numEtapas ==1) { 
					playTimer =1;
					startTimer(); 
				}
				if (numEtapas >1) {
					playTimer =1;
				}
				startGame =0;
			}
			numEtapas++;
			// Every resume that does not end the game builds a new exercise. This includes the
			// return from a Gamestep screen after a stage change, where nextExerc has not called
			// reloadData.
			reloadData();
		}
	}
	
	/**
	 * Entry point for card taps; the parameter is the button index and shadows the field of the
	 * same name. Taps are ignored while noClick is 1.
	 */
	public void selNumber(int selNum) {
		if (noClick ==0) {
			// Values under 10 are digits and go to the level's check. The other cards (10 and 11
			// in numv) reset a partly entered number: they set finalValue to 0 and show ? in the
			// blank field chosen by pos.
			if (numv[selNum]<10 && numv[selNum] !=-1) {
				selValue = numv[selNum];
				this.selNum = selNum;
				if (nivel ==1) { verificarLevel1(); }
				if (nivel ==2) { verificarLevel2(); }
				if (nivel ==3) { verificarLevel3(); }
				if (nivel ==4) { verificarLevel4(); }
			} else {
				finalValue =0;
				if (pos ==1)       { tN1.setText("?"); }
				else if (pos ==2)  { tN2.setText("?"); }
				else               { tRes.setText("?"); }
			}
		}
	}
	
	/**
	 * Builds one new exercise per call.
	 */
	public void reloadData() {
		// The operator and equals labels are set before the level's generator fills the numbers
		// and the blank.
		tSignal.setText("+");
		tEqual.setText("=");
		if (nivel ==1) {	openLevel1();	}
		if (nivel ==2) {	openLevel2();	}
		if (nivel ==3) {	openLevel3();	}
		if (nivel ==4) {	openLevel4();	}
	}
	
	/**
	 * Stops counting, saves etapa, numExerc, numWrong, percExerc and TimerCount under the add
	 * keys, and finishes. It is called by the close button and by onResume after a win or loss;
	 * apply writes in the background.
	 */
	public void closePage() {
		// After cancel the timer accepts no new tasks, and purge drops the canceled one.
		timer.cancel();
		playTimer =0;
		timer.purge();
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("addStage", etapa);
		editor.putInt("addNumExerc", numExerc);
		editor.putInt("addNumWrong", numWrong);
		editor.putFloat("addPerc", percExerc);
		editor.putInt("addTime", TimerCount);
		editor.apply();
		
		Play.this.finish();
	}
	
	public void openLevel1() {
		int lastRes =0;
		// tRes briefly shows the previous sum; every branch below overwrites it.
		tRes.setText(String.valueOf(vres));
		tRes.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN1.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN2.setTextColor(ContextCompat.getColor(this, R.color.white));
		
		// The previous sum is kept so the loop never gives the same sum twice in a row.
		lastRes =vres;
		do {
			// With typePay the sum is drawn from 1 to 9, otherwise from 0 to 5.
			if (typePay) {
				vres = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1] + 1)) + minValue[nivel-1];
			} else {
				vres = (int)(Math.random() * 6);
			}
			
			// vnum1 falls in [1, vres-1], so vnum2 is at least 1. Sums of 0 or 1 give vnum1 of 1
			// and vnum2 of -1 or 0, which the loop retries, so every accepted sum is at least 2.
			// Example: vres 7, vnum1 4, vnum2 3.
			vnum1 = (int)(Math.random() * (vres-1 - minValue[nivel-1] + 1)) + minValue[nivel-1];
			vnum2 = vres - vnum1;
			
		} while (vres ==lastRes || vnum2 <=0);
		
		// Exercises up to newStage1 (12) blank the result; later ones blank one addend chosen at
		// random, and pos records which.
		if (numExerc <= newStage1[nivel-1]) {
			tN1.setText(String.valueOf(vnum1));
			tN2.setText(String.valueOf(vnum2));
			tRes.setText("?");
			pos =3;
		} else {
			pos = (int)(Math.random() * 2) +1;
			
			if (pos ==1) {
				tN1.setText("?");
				tN2.setText(String.valueOf(vnum2));
			}	else {
				tN1.setText(String.valueOf(vnum1));
				tN2.setText("?");
			}
			tRes.setText(String.valueOf(vres));
		}
	}
	
	/**
	 * Checks the single tapped digit against the exercise, shows it green or red, and after one
	 * second moves on through nextExerc or wrongAnswer.
	 */
	public void verificarLevel1() {
		// Blocks further taps until nextExerc or wrongAnswer clears the flag after the delay.
		noClick =1;
		
		// numExerc decides which field holds the blank, matching the split made in openLevel1.
		if (numExerc <= newStage1[nivel-1]) {
			tRes.setText(String.valueOf(selValue));
			if (vnum1 + vnum2 ==selValue) {
				tRes.setTextColor(ContextCompat.getColor(this, R.color.green));
				new Handler().postDelayed(() -> {
						// Answering exercise 12 correctly moves to stage 2; nextExerc then shows
						// the stage screen.
						if (numExerc ==newStage1[nivel-1]) {
							newStage = 1;
							etapa++;
						}
						nextExerc();
				}, 1000);
			} else {
				tRes.setTextColor(ContextCompat.getColor(this, R.color.red));
				new Handler().postDelayed(() -> {
						wrongAnswer();
				}, 1000);
			}
		} else {
			if (pos ==1) {
				tN1.setText(String.valueOf(selValue));
				if (selValue + vnum2 ==vres) {
					tN1.setTextColor(ContextCompat.getColor(this, R.color.green));
					new Handler().postDelayed(() -> {
							nextExerc();
					}, 1000);
				} else {
					tN1.setTextColor(ContextCompat.getColor(this, R.color.red));
					new Handler().postDelayed(() -> {
							wrongAnswer();
					}, 1000);
				}
			} else {
				tN2.setText(String.valueOf(selValue));
				if (vnum1 + selValue ==vres) {
					tN2.setTextColor(ContextCompat.getColor(this, R.color.green));
					new Handler().postDelayed(() -> {
							nextExerc();
					}, 1000);
				} else {
					tN2.setTextColor(ContextCompat.getColor(this, R.color.red));
					new Handler().postDelayed(() -> {
							wrongAnswer();
					}, 1000);
				}
			}
		}
	}
	
	public void openLevel2() {
		int lastRes =0, ud1 =0, ud2 =0;
		tRes.setText(String.valueOf(vres));
		tRes.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN1.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN2.setTextColor(ContextCompat.getColor(this, R.color.white));
		
		if (numExerc <= newStage1[nivel-1]) {
			lastRes =vres;
			do {
				// Stage 1: both addends fall in [1, 49]. The loop requires exactly one two-digit
				// addend, a sum from 10 to 35 (70 percent of 50), a new sum, and units digits
				// adding to under 10, so there is no carry. Example: 23 + 4 = 27 is accepted; 27 +
				// 5 is retried because 7 + 5 = 12.
				vnum1 = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1])) + minValue[nivel-1];				
				vnum2 = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1])) + minValue[nivel-1];
				
				vres = vnum1 + vnum2;
				
				char[] n1c = Integer.toString(vnum1).toCharArray();
				char[] n2c = Integer.toString(vnum2).toCharArray();
				
				// ud1 and ud2 are the units digits, the last character of each number.
				if (n1c.length >0) ud1 = Character.getNumericValue(n1c[n1c.length-1]);
				if (n2c.length >0) ud2 = Character.getNumericValue(n2c[n2c.length-1]);
				
			} 
			while (vres > (int)(maxValue[nivel-1] * 0.7) || vres <10 || lastRes ==vres || (vnum1 >=10 && vnum2 >=10) || (vnum1 <10 && vnum2 <10) || (ud1 + ud2) >=10);
			
			tN1.setText(String.valueOf(vnum1));
			tN2.setText(String.valueOf(vnum2));
			tRes.setText("__");
			pos =3;
		} else if (numExerc <= newStage2[nivel-1]) {
			lastRes =vres;
			do {
				vnum1 = (int)(Math.random() * (maxValue[nivel-1] - (int)(maxValue[nivel-1] *0.2))) + (int)(maxValue[nivel-1] *0.2);				
				vnum2 = (int)(Math.random() * (maxValue[nivel-1] - (int)(maxValue[nivel-1] *0.2))) + (int)(maxValue[nivel-1] *0.2);
				vres = vnum1 + vnum2;
				
				char[] n1c = Integer.toString(vnum1).toCharArray();
				char[] n2c = Integer.toString(vnum2).toCharArray();
				
				ud1 = Character.getNumericValue(n1c[1]);
				ud2 = Character.getNumericValue(n2c[1]);
				
			} 
			while (vres > maxValue[nivel-1] || vres < (int)(maxValue[nivel-1] *0.2) || lastRes ==vres || (ud1 + ud2) >=10);
			
			tN1.setText(String.valueOf(vnum1));
			tN2.setText(String.valueOf(vnum2));
			tRes.setText("__");
			pos =3;
		} else {
			// Stage 3: the same numbers as stage 2, but a random addend is blanked and the sum is
			// shown.
			pos = (int)(Math.random() * 2) +1;
			
			lastRes =vres;
			do {
				vnum1 = (int)(Math.random() * (maxValue[nivel-1] - (int)(maxValue[nivel-1] *0.2))) + (int)(maxValue[nivel-1] *0.2);				
				vnum2 = (int)(Math.random() * (maxValue[nivel-1] - (int)(maxValue[nivel-1] *0.2))) + (int)(maxValue[nivel-1] *0.2);
				
				vres = vnum1 + vnum2;
				
				char[] n1c = Integer.toString(vnum1).toCharArray();
				char[] n2c = Integer.toString(vnum2).toCharArray();
				
				ud1 = Character.getNumericValue(n1c[1]);
				ud2 = Character.getNumericValue(n2c[1]);
				
			} 
			while (vres > maxValue[nivel-1] || vres < (int)(maxValue[nivel-1] *0.2) || lastRes ==vres || (ud1 + ud2) >=10);
			
			if (pos ==1) {
				tN1.setText("__");
				tN2.setText(String.valueOf(vnum2));
			} else {
				tN1.setText(String.valueOf(vnum1));
				tN2.setText("__");
			}
			
			tRes.setText(String.valueOf(vres));
		}
	}
	
	// Two-digit answers are entered one digit at a time
	public void verificarLevel2() {
		// Up to exercise newStage2 the result is blank, after that the addend given by pos. Every
		// answer generated for level 2 has two digits.
		if (numExerc <= newStage2[nivel-1]) {
			// First tap: show the digit with a placeholder, keep it in firstSel and set finalValue
			// to 10 to mark one digit entered. Second tap: join both digits and parse them, so 3
			// then 8 gives 38.
			if (finalValue <10) {
				tRes.setText(String.valueOf(selValue) + "_");
				firstSel = selValue;
				finalValue =10;
			} else {
				noClick =1;
				tRes.setText(String.valueOf(firstSel) + String.valueOf(selValue));
				finalValue = Integer.parseInt(String.valueOf(tRes.getText()));
				if (vnum1 + vnum2 ==finalValue) {
					tRes.setTextColor(ContextCompat.getColor(this, R.color.green));
					new Handler().postDelayed(() -> {
							// The stage changes after exercise 12 or 24.
							if (numExerc ==newStage1[nivel-1] || numExerc ==newStage2[nivel-1]) {
								newStage = 1;
								etapa++;
							}
							// finalValue goes back to 0 so the next exercise starts a fresh
							// two-tap entry.
							finalValue =0;
							nextExerc();
					}, 1000);
				} else {
					tRes.setTextColor(ContextCompat.getColor(this, R.color.red));
					new Handler().postDelayed(() -> {
							finalValue =0;
							wrongAnswer();
					}, 1000);
				}
			}
		} else {
			if (pos ==1) {
				if (finalValue < 10) {
					tN1.setText(String.valueOf(selValue) + "_");
					firstSel = selValue;
					finalValue =10;
				} else {
					noClick =1;
					tN1.setText(String.valueOf(firstSel) + String.valueOf(selValue));
					finalValue = Integer.parseInt(String.valueOf(tN1.getText()));
					if (finalValue + vnum2 ==vres) {
						tN1.setTextColor(ContextCompat.getColor(this, R.color.green));
						new Handler().postDelayed(() -> {
								finalValue =0;
								nextExerc();
						}, 1000);
					} else {
						tN1.setTextColor(ContextCompat.getColor(this, R.color.red));
						new Handler().postDelayed(() -> {
								finalValue =0;
								wrongAnswer();
						}, 1000);
					}
				}
			} else {
				if (finalValue < 10) {
					tN2.setText(String.valueOf(selValue) + "_");
					firstSel = selValue;
					finalValue =10;
				} else {
					noClick =1;
					tN2.setText(String.valueOf(firstSel) + String.valueOf(selValue));
					finalValue = Integer.parseInt(String.valueOf(tN2.getText()));
					if (vnum1 + finalValue ==vres) {
						tN2.setTextColor(ContextCompat.getColor(this, R.color.green));
						new Handler().postDelayed(() -> {
								finalValue =0;
								nextExerc();
						}, 1000);
					} else {
						tN2.setTextColor(ContextCompat.getColor(this, R.color.red));
						new Handler().postDelayed(() -> {
								finalValue =0;
								wrongAnswer();
						}, 1000);
					}
				}
			}
		}
	}
	
	public void openLevel3() {
		int lastRes =0, ud1 =0, ud2 =0;
		tRes.setText(String.valueOf(vres));
		tRes.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN1.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN2.setTextColor(ContextCompat.getColor(this, R.color.white));
		
		if (numExerc <= newStage1[nivel-1]) {
			lastRes =vres;
			do {
				// Stage 1: the sum falls in [30, 98], vnum1 in [10, vres-1], and vnum2 is the
				// rest. The loop requires vnum2 of at least 10, no units carry and a new sum.
				// Example: 57 = 23 + 34, with units 3 + 4 = 7.
				vres = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1])) + minValue[nivel-1];
				
				vnum1 = (int)(Math.random() * (vres-10)) + 10;
				vnum2 = vres-vnum1;
				
				char[] n1c = Integer.toString(vnum1).toCharArray();
				char[] n2c = Integer.toString(vnum2).toCharArray();
				
				if (n1c.length >0) ud1 = Character.getNumericValue(n1c[n1c.length-1]);
				if (n2c.length >0) ud2 = Character.getNumericValue(n2c[n2c.length-1]);
			} 
			while (lastRes ==vres || (ud1 + ud2) >=10 || vnum2 <10);
			
			tN1.setText(String.valueOf(vnum1));
			tN2.setText(String.valueOf(vnum2));
			tRes.setText("__");
			pos =3;
		} else {
			// Stage 2: the same numbers, but one addend, chosen at random, is blanked.
			if (numExerc <= newStage2[nivel-1]) {
				pos = (int)(Math.random() * 2) +1;
				
				lastRes =vres;
				do {
					vres = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1])) + minValue[nivel-1];
					
					vnum1 = (int)(Math.random() * (vres-10)) + 10;
					vnum2 = vres-vnum1;
					
					char[] n1c = Integer.toString(vnum1).toCharArray();
					char[] n2c = Integer.toString(vnum2).toCharArray();
					
					if (n1c.length >0) ud1 = Character.getNumericValue(n1c[n1c.length-1]);
					if (n2c.length >0) ud2 = Character.getNumericValue(n2c[n2c.length-1]);
				}
				while (lastRes ==vres || (ud1 + ud2) >=10 || vnum2 <10);
				
				if (pos ==1) {
					tN1.setText("__");
					tN2.setText(String.valueOf(vnum2));
				} else {
					tN1.setText(String.valueOf(vnum1));
					tN2.setText("__");
				}
				tRes.setText(String.valueOf(vres));
			} else {
				lastRes =vres;
				do {
					vres = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1])) + minValue[nivel-1];
					
					vnum1 = (int)(Math.random() * (vres-10)) + 10;
					vnum2 = vres - vnum1;
				} 
				while (lastRes ==vres || vnum2 <10);
				
				tN1.setText(String.valueOf(vnum1));
				tN2.setText(String.valueOf(vnum2));
				tRes.setText("__");
				pos =3;
			}
		}
	}
	
	/**
	 * Uses the same two-tap entry as level 2, with the blank following the stages of openLevel3:
	 * result, then addend, then result.
	 */
	public void verificarLevel3() {
		if (numExerc <= newStage1[nivel-1]) {
			if (finalValue <10) {
				tRes.setText(String.valueOf(selValue) + "_");
				firstSel = selValue;
				finalValue =10;
			} else {
				noClick =1;
				tRes.setText(String.valueOf(firstSel) + String.valueOf(selValue));
				finalValue = Integer.parseInt(String.valueOf(tRes.getText()));
				if (vnum1 + vnum2 ==finalValue) {
					tRes.setTextColor(ContextCompat.getColor(this, R.color.green));
					new Handler().postDelayed(() -> {
							// The stage advances after exercise 12 here and after exercise 24 in
							// the addend branch below.
							if (numExerc ==newStage1[nivel-1]) {
								newStage = 1;
								etapa++;
							}
							finalValue =0;
							nextExerc();
					}, 1000);
				} else {
					tRes.setTextColor(ContextCompat.getColor(this, R.color.red));
					new Handler().postDelayed(() -> {
						finalValue =0;
						wrongAnswer();
					}, 1000);
				}
			}
		} else {
			if (numExerc <= newStage2[nivel-1]) {
				if (pos ==1) {
					if (finalValue < 10) {
						tN1.setText(String.valueOf(selValue) + "_");
						firstSel = selValue;
						finalValue =10;
					} else {
						noClick =1;
						tN1.setText(String.valueOf(firstSel) + String.valueOf(selValue));
						finalValue = Integer.parseInt(String.valueOf(tN1.getText()));
						if (finalValue + vnum2 ==vres) {
							tN1.setTextColor(ContextCompat.getColor(this, R.color.green));
							new Handler().postDelayed(() -> {
									if (numExerc ==newStage2[nivel-1]) {
										newStage = 1;
										etapa++;
									}
									finalValue =0;
									nextExerc();
							}, 1000);
						} else {
							tN1.setTextColor(ContextCompat.getColor(this, R.color.red));
							new Handler().postDelayed(() -> {
									finalValue =0;
									wrongAnswer();
							}, 1000);
						}
					}
				} else {
					if (finalValue < 10) {
						tN2.setText(String.valueOf(selValue) + "_");
						firstSel = selValue;
						finalValue =10;
					} else {
						noClick =1;
						tN2.setText(String.valueOf(firstSel) + String.valueOf(selValue));
						finalValue = Integer.parseInt(String.valueOf(tN2.getText()));
						if (vnum1 + finalValue ==vres) {
							tN2.setTextColor(ContextCompat.getColor(this, R.color.green));
							new Handler().postDelayed(() -> {
									if (numExerc ==newStage2[nivel-1]) {
										newStage = 1;
										etapa++;
									}
									finalValue =0;
									nextExerc();
							}, 1000);
						} else {
							tN2.setTextColor(ContextCompat.getColor(this, R.color.red));
							new Handler().postDelayed(() -> {
									finalValue =0;
									wrongAnswer();
							}, 1000);
						}
					}
				}
			} else {
				// Stage 3 result entry; after the last exercise, nextExerc ends the level.
				if (finalValue < 10) {
					tRes.setText(String.valueOf(selValue) + "_");
					firstSel = selValue;
					finalValue =10;
				} else {
					noClick =1;
					tRes.setText(String.valueOf(firstSel) + String.valueOf(selValue));
					finalValue = Integer.parseInt(String.valueOf(tRes.getText()));
					if (vnum1 + vnum2 ==finalValue) {
						tRes.setTextColor(ContextCompat.getColor(this, R.color.green));
						new Handler().postDelayed(() -> {
								if (numExerc ==newStage1[nivel-1] || numExerc ==newStage2[nivel-1]) {
									newStage = 1;
									etapa++;
								}
								finalValue =0;
								nextExerc();
						}, 1000);
					} else {
						tRes.setTextColor(ContextCompat.getColor(this, R.color.red));
						new Handler().postDelayed(() -> {
								finalValue =0;
								wrongAnswer();
						}, 1000);
					}
				}
			}
		}
	}
	
	public void openLevel4() {
		int lastRes =0;
		tRes.setText(String.valueOf(vres));
		tRes.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN1.setTextColor(ContextCompat.getColor(this, R.color.white));
		tN2.setTextColor(ContextCompat.getColor(this, R.color.white));
		
		if (numExerc <= newStage1[nivel-1]) {
			int d1 =0, d2 =0, u1 =0, u2 =0;
			// n2c starts as 000 and is replaced only when vnum2 has three digits; the loop rejects
			// a smaller vnum2 anyway.
			char[] n2c = {'0', '0', '0'};
			lastRes =vres;
			do {
				// Stage 1: the sum falls in [101, 500] (half of 999 truncates to 499), vnum1 in
				// [100, vres-1], and vnum2 is the rest. Both addends must be at least 100, so
				// accepted sums are at least 200. Index 1 is the tens digit and index 2 the units;
				// the loop forbids a carry in either. Example: 345 = 123 + 222.
				vres = (int)(Math.random() * ((int)(maxValue[nivel-1] *0.5) - minValue[nivel-1]+1)) + minValue[nivel-1] +1;
				
				vnum1 = (int)(Math.random() * (vres - minValue[nivel-1])) + minValue[nivel-1];
				vnum2 = vres - vnum1;
				
				char[] n1c = Integer.toString(vnum1).toCharArray();
				
				if (vnum2 >=100) n2c = Integer.toString(vnum2).toCharArray();
				
				d1 = Character.getNumericValue(n1c[1]);
				d2 = Character.getNumericValue(n2c[1]);
				u1 = Character.getNumericValue(n1c[2]);
				u2 = Character.getNumericValue(n2c[2]);
				
			} while (lastRes ==vres || (u1 + u2) >=10 || (d1 + d2) >=10 || vnum2 <100);
			
			tN1.setText(String.valueOf(vnum1));
			tN2.setText(String.valueOf(vnum2));
			tRes.setText("___");
			pos =3;
		} else if (numExerc <= newStage2[nivel-1]) {
			int d1 =0, d2 =0, u1 =0, u2 =0;
			char[] n2c = {'0', '0', '0'};
			lastRes =vres;
			do {
				// Stage 2: the sum falls in [101, 999]. The loop now demands a units carry and
				// still forbids a tens carry. Example: 158 + 217 = 375, with units 8 + 7 = 15 and
				// tens 5 + 1 = 6.
				vres = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1])) + minValue[nivel-1] +1;
				
				vnum1 = (int)(Math.random() * (vres - minValue[nivel-1])) + minValue[nivel-1];
				vnum2 = vres - vnum1;
				
				char[] n1c = Integer.toString(vnum1).toCharArray();
				
				if (vnum2 >=100) n2c = Integer.toString(vnum2).toCharArray();
				
				d1 = Character.getNumericValue(n1c[1]);
				d2 = Character.getNumericValue(n2c[1]);
				u1 = Character.getNumericValue(n1c[2]);
				u2 = Character.getNumericValue(n2c[2]);
				
			} while (lastRes ==vres || (u1 + u2) <10 || (d1 + d2) >=10 || vnum2 <100);
			
			tN1.setText(String.valueOf(vnum1));
			tN2.setText(String.valueOf(vnum2));
			tRes.setText("___");
			pos =3;
		} else {
			int d1 =0, d2 =0, u1 =0, u2 =0;
			char[] n2c = {'0', '0', '0'};
			lastRes =vres;
			do {
				// Stage 3: the same range. Because && binds tighter than ||, a candidate is
				// retried only when it has neither a tens nor a units carry, so at least one carry
				// is required. Example: 158 + 267 = 425 has both.
				vres = (int)(Math.random() * (maxValue[nivel-1] - minValue[nivel-1])) + minValue[nivel-1] +1;
				
				vnum1 = (int)(Math.random() * (vres - minValue[nivel-1])) + minValue[nivel-1];
				vnum2 = vres - vnum1;
				
				char[] n1c = Integer.toString(vnum1).toCharArray();
				
				if (vnum2 >=100) n2c = Integer.toString(vnum2).toCharArray();
				
				d1 = Character.getNumericValue(n1c[1]);
				d2 = Character.getNumericValue(n2c[1]);
				u1 = Character.getNumericValue(n1c[2]);
				u2 = Character.getNumericValue(n2c[2]);
				
			} while (lastRes ==vres || vnum2 <100 || (d1 + d2) <10 && (u1 + u2) <10);
			
			tN1.setText(String.valueOf(vnum1));
			tN2.setText(String.valueOf(vnum2));
			tRes.setText("___");
			pos =3;
		}
	}
	
	// Three-digit answers are entered one digit at a time
	public void verificarLevel4() {
		// finalValue 0 means no digit yet, 10 means one digit held in firstSel, and 100 means two
		// digits joined in firstSel. Example: taps 3, 4, 5 give firstSel 3, then 34, then the
		// answer 345.
		if (finalValue <=0) {
			tRes.setText(String.valueOf(selValue) + "__");
			firstSel = selValue;
			finalValue =10;
		} else if (finalValue <100) {
			tRes.setText(String.valueOf(firstSel) + String.valueOf(selValue) + "_");
			firstSel = Integer.parseInt(String.valueOf(firstSel) + String.valueOf(selValue));
			finalValue =100;
		} else {
			noClick =1;
			tRes.setText(String.valueOf(firstSel) + String.valueOf(selValue));
			finalValue = Integer.parseInt(String.valueOf(firstSel) + String.valueOf(selValue));
			if (vnum1 + vnum2 ==finalValue) {
				tRes.setTextColor(ContextCompat.getColor(this, R.color.green));
				new Handler().postDelayed(() -> {
						// The stage changes after exercise 8 or 19.
						if (numExerc ==newStage1[nivel-1] || numExerc ==newStage2[nivel-1]) {
							newStage = 1;
							etapa++;
						}
						finalValue =0;
						nextExerc();
				}, 1000);
			} else {
				tRes.setTextColor(ContextCompat.getColor(this, R.color.red));
				new Handler().postDelayed(() -> {
						finalValue =0;
						wrongAnswer();
				}, 1000);
			}
		}
	}
	
	/**
	 * Handles a correct answer after its delay: plays the sound, adds progress, then ends the
	 * level, shows a stage screen or builds the next exercise.
	 */
	public void nextExerc() {
		noClick =0;
		// A new MediaPlayer is created for each answer sound and released when it ends.
		if (playSound ==1) {
			MediaPlayer mp = MediaPlayer.create(Play.this, R.raw.yes);
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
		// A correct answer clears a pending first miss.
		if (startWrong ==1) { startWrong =0; }
		
		// Example: at level 4 each correct answer adds about 3.33.
		percExerc = (float) (percExerc + racio);
		// After the last exercise of the level, Gamewin receives the seconds, the error count and
		// the level. endGame makes the next onResume close this screen.
		if (numExerc ==exerc[nivel-1]) {
			playTimer =0;
			
			Intent nextpage = new Intent(Play.this, Gamewin.class);
			nextpage.putExtra("totalTimer", TimerCount);
			nextpage.putExtra("totalErrors", numWrong);
			nextpage.putExtra("level", nivel);
			startActivity(nextpage);
			endGame =1;
		}
		else if (newStage ==1) {
			playTimer =0;
			
			tStage.setText(String.valueOf(etapa));
			
			Intent nextpage = new Intent(Play.this, Gamestep.class);
			nextpage.putExtra("st", etapa);
			nextpage.putExtra("vl", nivel);
			startActivity(nextpage);
			
			newStage = 0;
			tNumExerc.setText(String.valueOf(++numExerc));
		} else {
			tNumExerc.setText(String.valueOf(++numExerc));
			reloadData();
		}
		// The bar gets the truncated total, so 3.33 shows as 3.
		prBar.setProgress((int)percExerc, true);
	}
	
	/**
	 * Applies a miss. A miss while startWrong is 0 costs nothing and leaves the same exercise for
	 * another try; startWrong becomes 1 a second later. A miss while startWrong is 1 hides the
	 * next star, counts an error, and builds a new exercise, or at the eighth error opens
	 * Gamelose.
	 */
	public void wrongAnswer() {
		noClick =0;
		if (playSound ==1) {
			MediaPlayer mp = MediaPlayer.create(Play.this, R.raw.no);
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
		if (startWrong ==0) {
			new Handler().postDelayed(() -> startWrong =1, 1000);
		} else {
			// The star is hidden before numWrong increments, so the first counted error hides
			// index 0; the bound keeps the index inside the eight-element array.
			if (numWrong <=7) iconWrong[numWrong].setVisibility(View.INVISIBLE);
			numWrong++;
			// startWrong returns to 0 a second later, so the next exercise again allows one free
			// miss.
			new Handler().postDelayed(() -> startWrong =0, 1000);
			if (numWrong ==8) {
				startActivity(new Intent(Play.this, Gamelose.class));
				endGame =1;
			} else {
				reloadData();
			}
		}
	}
	
	/**
	 * Stops the timer if the activity is destroyed without going through closePage.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Toggles whether nextExerc and wrongAnswer play their sounds, and swaps the icon.
	 */
	public void confSound() {
		if (playSound ==0) {
			playSound =1;
			btnConfSound.setImageResource(R.drawable.soundon);
		} else {
			playSound =0;
			btnConfSound.setImageResource(R.drawable.soundoff);
		}
	}
	
	/**
	 * Ticks every 1000 ms, starting now, on the timer's own thread and posts each tick to handler,
	 * so TimerCount changes on the main thread. Ticks while playTimer is 0 are ignored, so time
	 * spent on stage screens is not counted.
	 */
	public void startTimer() {
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(() -> {
						Log.e(">>>>", ""+ endGame +newStage);
						if (playTimer ==1) TimerCount++;
						Log.e(">>>>", ""+TimerCount);
				});
			}
		};
		timer.scheduleAtFixedRate(doAsynchronousTask, 0, 1000);
	}
	
}
