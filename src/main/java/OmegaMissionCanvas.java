/*
 * Runs a vertically scrolling shooter on a full-screen canvas: a background thread repaints after
 * each fixed delay, and each paint advances and draws one frame. paint picks the game-over
 * scroller, the pre-level news screen or normal play. Normal play scrolls the backdrop, moves the
 * ship from its current velocity, then drawAliens and drawWeapons move sprites and test collisions
 * through shared position fields. Key handlers mostly set velocities, flags and launch positions
 * for the next frame to use. When the scroll ends, a level target appears; wearing down its
 * protection leads to a summary screen, bonuses and init for the next level, and high scores are
 * written to a record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class represents the  game itself
 */
public class OmegaMissionCanvas extends FullCanvas implements Runnable{
	/**
	 * Indexed by level-1, so entries 0 to 3 introduce levels 1 to 4 and entry 4 is shown once
	 * level has passed 4.
	 */
	final String[] newsString = {"OUR FORCES HAVE DETECTED HIGH AMOUNTS OF ALIEN ACTIVITY ON PLANET OMEGA. CAPTAIN STRIKER MUST DESTROY ALIENS POWER SHIELD AND START LOOKING FOR WAYS TO DESTROY THESE CRUEL ALIENS. ",
									 "FIRST SUCCESS ON OMEGA. OMEGA'S POWER SHIELD WAS DESTROYED BY CAPTAIN STRIKER. SECRET ALIENS ARSENAL WAS FOUND. IT MUST BE DESTROYED. ",
									 "THE ARSENAL WAS DESTROYED. HOWEVER, ALIENS COMMANDER, ADMIRAL FRINJO KOMPLAKI, HAS SUCCEEDED SAVING THE DANGEROUS WEAPONS ON HIS SPACE SHIP. CAPTAIN STRIKER PURSUE HIM. ",
									 "GREAT VICTORY! NO MORE DANGER WEAPONS ON PLANET OMEGA! HOWEVER, ALIENS STILL HAVE MILITARY LABORATORIES! CAPTAIN STRIKER WILL TAKE CARE OF IT",
									 "VICTORY! OUR BRAVE FORCES HAVE COMPLETELY DESTROYED ALIENS BASE ON OMEGA PLANET!"};
	/**
	 * Indexed by level-1 on the game-over screen, so it covers levels 1 to 4, where play can end
	 * in failure.
	 */
	final String[] lastString = {"YOU FAILED. NOW WE CAN'T STOP THE ALIENS. WE ARE GOING TO LOSE OUR WORLD. ",
								 "YOU FAILED IN COMPLETING YOUR LAST MISSION. MAYBE THANKS TO YOUR HEROIC MISSION, THE ALIENS WON'T ATTACK US.",
								 "YOU FAILED IN COMPLETING YOUR LAST MISSION. HOWEVER, THANKS TO YOUR SUCCESS IN DESTROYING THE ALIENS ARSENAL, WE SHALL HAVE ENOUGH TIME TO GET PREPARED TOWARD THE ALIENS ATTACK. ",
								 "YOU FAILED IN COMPLETING YOUR LAST MISSION. HOWEVER, THANKS TO YOUR SUCCESS IN DESTROYING THE ALIENS SECRET WEAPON, WE SHALL HAVE ENOUGH TIME TO REORGANIZE OUR FORCES AND ATTACK THEM FIRST. "};

	/**
	 * Shared game-state flags read and written by paint, the draw helpers, the key handlers and
	 * the animation thread.
	 */
	private boolean bNewAlert,bGameOver,laser,bomb,rocket,last,bship,fst,sel,playBlast,playLaser,playLaunch,bNewLife,
	goOn,goWait,newGame,afterPause,pause,shoot,moveToCenter,shipLongReaction,sphere,smartBomb,
	aliensShoot,hit;
	
	/**
	 * Coordinates, velocities, counters and ammunition for the ship, weapons, scrolling and
	 * screens; pX/pY is the ship centre, and the suffixes l, r, b1 to b3, sb and as belong to
	 * laser, rocket, the three bombs, smart bomb and alien shot.
	 */
	private int screenWidth, screenHeight,pXb1,pXb2,pXb3,pYb1,pYb2,pYb3,pXl,pYl,pX,pY,dX,dY,dX1,
	dX2,dY2,dY1,x,y,k,l,m,sbDistance,pXr,pYr,ymax,sbAlien,k1,l1,sh,lives,eg,sk,rad,maxSpheres,
	score,lastCounter,maxBombs,maxRockets,firstTime,lc,lastProtection,sb,hideTimes,aliensOnLevel,ylast,fy,fx,sx,sy,by,cc,pXsb,pYsb,maxSmartBombs,rc,pXas,pYas,delay;
	private int[] aliens = new int[6];
	/**
	 * Per-alien arrays indexed by slot, where the slot number also fixes the alien's image, spawn
	 * rule, movement and score value.
	 */
	private int[] pXa = new int[6];
	private int[] pYa = new int[6];
	private int[] dXa = new int[6];
	private int[] dYa = new int[6];
	
	int level;
	boolean sound;
    
	private OmegaMission midlet;//main midlet for this game
	private Font font;
	private Image[] bgr = new Image[4];//changeable background
	/**
	 * True while the alien in that slot is alive on screen; a false slot is respawned on the next
	 * frame it is reached.
	 */
	private boolean[] bal = new boolean[6];
	
	private Random random = new Random();
	/**
	 * Free-heap threshold in bytes below which several methods request garbage collection before
	 * doing their work.
	 */
	private final long MIN_MEMORY = 300000;
	private Thread t = null;
	private Sounds sounds;
	private Sound beep;
	
	//constructor
	OmegaMissionCanvas(OmegaMission midlet) {
		// Short tone played on every frame of the news ticker and the game-over scroller.
		beep = new Sound(220, 10);
        //initiate graphical elements
		try {
			// Any failed load is only printed, so later drawing of that image would receive null.
			icon = Image.createImage("/OmegaMission.png");
			sky = Image.createImage("/darkSky.png");
			girl1 = Image.createImage("/girl1.png");
			girl2 = Image.createImage("/girl2.png");
			ship = Image.createImage("/ship1.png");
			rocket1 = Image.createImage("/rocket1.png");
			exp2 = Image.createImage("/exp2.png");
			news = Image.createImage("/news.png");
			medal = Image.createImage("/medal.png");
			iAlien[0] = Image.createImage("/alien11.png");
			iAlien[1] = Image.createImage("/alien21.png");
			iAlien[2] = Image.createImage("/alien31.png");
			iAlien[3] = Image.createImage("/alien41.png");
			iAlien[4] = Image.createImage("/alien51.png");
			iAlien[5] = Image.createImage("/alien61.png");
			lastImage[1] = Image.createImage("/power1.png");
			lastImage[2] = Image.createImage("/arsenal1.png");
			lastImage[3] = Image.createImage("/admiral1.png");
			lastImage[4] = Image.createImage("/lab1.png");
			
			forest = Image.createImage("/forest.png");
			forestWhite = Image.createImage("/forestWhite.png");
			forestBroun = Image.createImage("/forestBroun.png");
			sela = Image.createImage("/sela.png");	
			bomb1 = Image.createImage("/bomb1.png");
			bomb2 = Image.createImage("/bomb2.png");
			selaWhite = Image.createImage("/sela.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		sounds = new Sounds();
		this.midlet = midlet;
		level = 0;
		sound = true;
		score = 0;
		lives = 5;
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Moves the midlet's shared progress gauge while the canvas is built; init advances it
		// again to 6.
		OmegaMission.gauge.setValue(5);
		
		try {
			bgr[0] = Image.createImage("/white.png");
			bgr[1] = Image.createImage("/green.png");
			bgr[2] = Image.createImage("/blue.png");
			bgr[3] = Image.createImage("/broun.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
	}
	/**
	 * Resets the per-level state for the given level; callers use 1 for a new game and level+1
	 * after a cleared target.
	 */
	public void init(int level)
	{	if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}
		// Score is kept from level to level and cleared only when a new game starts.
		if (level==1)// new game begins
		{
			score = 0;
		}
		shipLongReaction = false;
		bNewLife = false;
		playBlast = false;
		by=screenHeight;
		ylast = 0;
		bomb = false;
		rocket = false;
		laser = false;
		// Scroll length of the level: y grows 2 per frame from screenHeight, so with a 208-pixel
		// screen it reaches 2080 after 936 frames.
		ymax = screenHeight * 10;
		System.out.println("inside init()");
		// Zero makes paint show the news screen first; firing during the news raises it and starts
		// play.
		firstTime=0;
		last = false;
		bGameOver = false;
		this.level= level;
		shoot=false;
		pX= screenWidth/2;
		pY = screenHeight-25;
		dX2=0;
		dX1=0;
		dY2=0;
		dY1=0;
		x=0;
		y=screenHeight;
		k=0;
		l=0;
		dX=0;
		dY=0;
		k1=0;
		l1=0;
		lastCounter = 0;
		lc=0;
		// Starts at 1, so slot 0 keeps its alive state from before.
		for (int i=1;i<6;i++)
		{
			bal[i]=false;
		}
		// Spheres and smart bombs are refilled every level, while bombs, rockets and lives are set
		// only for level 1 and otherwise carried over.
		maxSpheres=3;
		maxSmartBombs = 5;
		OmegaMission.gauge.setValue(6);
		// Levels 3 and 4 set no delay, so they keep the frame delay from level 2; any level above
		// 4 matches no case.
		switch (this.level) {
			case 1: //first level is EASY
				delay=30;
				lastProtection=100;
				lives = 5;
				maxBombs=20;
				maxRockets=30;
				aliensOnLevel=3;
				break;
			case 2: 
				delay=20;
				lastProtection = 150;
				aliensOnLevel=4;
				break;
			case 3: 
				lastProtection = 200;
				aliensOnLevel=5;
				break;
			case 4: 
				lastProtection = 300;
				aliensOnLevel=6;
				break;
			}

		}

	public void paint(Graphics g)
	{
		if (bGameOver)
		{
			gameOverAnimation(g);
			return;
		}
		if (firstTime==0)
		{
			g.setFont(font);
			breakingNews(g);
			return;
		}
		// After the last level the thread is stopped, the game reset to level 1 and the menu
		// shown.
		if (level>4)//mission finished, back to the menu
		{
			stopAnimation();
			init(1);
			midlet.display.setCurrent(midlet.mainCanvas);
		}
		//keep the ship inside the screen
		if (pX<2 && dX<0) {dX=0; pX=2;}
		if (dX>0 && pX>screenWidth-2) {dX=0; pX=screenWidth-2;}
		pX+=dX;
		if (pY<50 && dY<0) {dY=0; pY=50;}
		if (dY>0 && pY>screenHeight-25) {dY=0; pY=screenHeight-25;}
		pY+=dY;
		
		// The background is anchored by its bottom edge at by, which rises 2 per frame to
		// screenHeight*2 and then wraps back to screenHeight, giving a repeating scroll.
		g.drawImage(bgr[level-1], 0, by, Graphics.BOTTOM | Graphics.LEFT);//scrolling background
		if (!last) by+=2;
		if (by>screenHeight*2) by=screenHeight;
		drawLandscape(g);
		// When y reaches ymax, last becomes true, which freezes the background and landscape
		// scroll and starts the target fight.
		if (y<ymax) y+=2;
		else last=true;
		// The target image slides in from the top during the last 150 units of scroll and stops
		// with its bottom at 150.
		if (y>ymax-150)//final target comes into view
		{
			g.drawImage(lastImage[level], screenWidth/2, ylast, Graphics.BOTTOM | Graphics.HCENTER);
			ylast+=2;
			if (ylast>150) ylast=150;
		}
		if (last)
		{
			// lc is set to 1 by the fire key once protection is exceeded, so the summary screen
			// shows until the player fires, and the next frame grants bonuses and starts the next
			// level.
			if (lastCounter>lastProtection)//final target destroyed
			{
				if (lc==0) levelAnimation(level, g);
				else
				{
					score+=5000;
					lives++;
					maxBombs+=3;
					maxRockets+=3;
					last=false;
					init(++level);
				}
				return;
			}
			//remaining protection of the final target
			g.setColor(150, 150, 0);
			// The bar shrinks with the remaining protection: at level 1 with 40 points taken it is
			// (100-40)*96/100 = 57 pixels wide.
			g.fillRect(40, 30, (lastProtection-lastCounter)*96/lastProtection, 5);
			m++;
			// The target's hit box is x 53 to 123, y 100 to 150; since the tests are chained, at
			// most one weapon scores per frame, worth 20 for a rocket, 10 for a bomb and 2 for the
			// laser.
			if (rocket && pXr>53 && pXr<123 && pYr<150 && pYr>100)
				{lastCounter+=20; rocket=false;}
			else if (laser && pXl>53 && pXl<123 && pYl>100 && pYl<150)
				{lastCounter+=2; laser=false;}
			else if (bomb && pYb1>100 && pYb1<150 && pXb1>53 && pXb1<123)
				{lastCounter+=10; pYb1=-30;}
			else if (bomb && pYb2>100 && pYb2<150 && pXb2>53 && pXb2<123)
				{lastCounter+=10; pYb2=-30;}
			else if (bomb && pYb3>100 && pYb3<150 && pXb3>53 && pXb3<123)
				{lastCounter+=10; pYb3=-30;}
		}
		drawAliens(g);
		drawWeapons(g);
		g.drawImage(ship, pX, pY, Graphics.VCENTER | Graphics.HCENTER);
		if (level==1)
			g.setColor(0, 0, 0);//black
		else
			g.setColor(0, 255, 0);//green
		g.drawString("POWER:"+lives, 5, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("SCORE:"+score, screenWidth-5, screenHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("R:"+maxRockets, screenWidth/2-30, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("B:"+maxBombs, screenWidth/2, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Draws one frame of the pre-level news screen, with k1 as its frame clock and l1 and sk
	 * moving the icon and sky.
	 */
	private void breakingNews(Graphics g) 
	{
		// Once the clock reaches 1500 the screen ends by itself and play starts with the next
		// paint.
		if (k1>=1500)
		{
			k1=0;l1=0;firstTime=1; return;
		}
		// The first 60 frames show the still news image; after that the clock runs 3 per frame, so
		// the text scroller starts at x=216-k1 and moves left 3 pixels per frame.
		if (k1<60) k1++; //making pause
		else k1 +=3;
		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (k1>60)
		{
			if (sound) beep.play(1);
			l1+=8;
			sk--;
			// The flying icon moves 8 pixels right and up each frame and restarts once l1 passes
			// 370.
			if (l1>370) l1=0;
			g.setColor(250,0,0); //red
			g.fillRect(0, 178, screenWidth, 31);

			g.drawImage(sky, sk, 20, Graphics.TOP | Graphics.LEFT);//flying background for text
			

			g.drawImage(icon, l1-20, 70-l1/5, Graphics.VCENTER | Graphics.HCENTER);
			// Alternating two images on even and odd clock values animates the reporter.
			if (k1%2==0) g.drawImage(girl1, 10, 70, Graphics.TOP | Graphics.LEFT);//girl reporter
			else g.drawImage(girl2, 10, 70, Graphics.TOP | Graphics.LEFT);
			if (level>4)
			{
				g.setColor(255,255,255);
				g.drawString("VICTORY!", 65, 181, Graphics.LEFT | Graphics.TOP);
				g.drawString("OMEGA MISSION FINISHED", 20, 195, Graphics.LEFT | Graphics.TOP);
				g.setColor(255,255, 0);
				g.drawString("PRESS THE FIRE KEY", 40, 165, Graphics.LEFT | Graphics.TOP);
			}
			else 
			{
				g.setColor(255,255,255);
				g.drawString("ALIENS ACTIVITY", 45, 181, Graphics.LEFT | Graphics.TOP);
				g.drawString("OMEGA MISSION IN PROGRESS", 10, 195, Graphics.LEFT | Graphics.TOP);
				g.setColor(255,255, 0);
				g.drawString("PRESS THE FIRE KEY TO START", 5, 165, Graphics.LEFT | Graphics.TOP);
			}
			g.setColor(0,255,0);
			g.drawString( newsString[level-1],216-k1, 5, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			g.drawImage(news, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0,255,0);
		}
		
	}
	
	
	/**
	 * Scrolls the failure message for the current level across the medal screen until the clock
	 * passes 2000, then saves a high score and returns to the menu.
	 */
	private void gameOverAnimation(Graphics g)
	{
		k1+=3;
		if (sound) beep.play(1);
   		g.setFont(font);
		g.setColor( 0, 0, 0);//black
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(medal, screenWidth/2, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor( 0, 130, 0);
		g.drawString(lastString[level-1], 180-k1, 195, Graphics.LEFT | Graphics.TOP);
		if (k1>2000)
		{	
			isHighestScore();
			midlet.display.setCurrent(midlet.mainCanvas);
		} 
		
		}

	//invoked when each key is released
	protected void keyReleased(int keyCode) 
    {
    	// While the toggle is on, releases are ignored, so the ship keeps the velocity of the last
    	// pressed direction.
    	if (shipLongReaction) return;
        if(keyCode == -3) {
        	dX=0;//STOPPING
        }
        else if (keyCode==-4)
            {
         	dX=0;
            }
        else if (keyCode == -1) 
        	{
         	dY=0;
        	} 
        else if (keyCode==-2)
        	{
         	dY=0;
        	}
        
    }
	
	
	
	protected void keyPressed(int keyCode) 
    {
		// The two soft keys, or any key after the last level, save a high score and leave for the
		// menu.
		if (keyCode==-6 || keyCode==-7 || level > 4){ 
			pauseAnimation();
			isHighestScore();
			midlet.display.setCurrent(midlet.mainCanvas);
			return;
		}
		
		if (keyCode == -5) //Fire key or OK key
        {
			// Waiting until the game-over clock passes 80 frames stops a fire press that was meant
			// for play from skipping the game-over screen at once.
			if (bGameOver && k1>80) {
				isHighestScore();
				init(1);
				pauseAnimation();
				midlet.display.setCurrent(midlet.mainCanvas);
				return;
			}
			if (t==null) {startAnimation();}			
			// On the news screen a press after the pause starts play, while a press during frames
			// 21 to 60 skips the rest of the pause.
			if ( k1 > 60){
				firstTime++;
			} else {if (k1 >20) k1=60;}
			sk=0;
			k=0;
			l=0;
			// Arms the level change once the target is broken; paint then moves on instead of
			// repeating the summary.
			if (lastCounter>lastProtection) lc=1;
			// Firing also stops the ship, since velocities are zeroed.
			dX=0;
			dY=0;
			// Only one laser beam exists at a time; it starts at the ship's position.
			if (laser==false)//front shooting
			{
				pXl = this.pX;
				pYl = this.pY;
				playLaser=true;
				laser = true;
			
			}
			this.repaint();
        	this.serviceRepaints();
			return;
        }
        else if (keyCode==-3) {
         	dX=-5;
        }
        else if (keyCode==-4) {
         	dX=5;
        }
        else if (keyCode == -1) {
         	dY=-4;
        } else if (keyCode==-2) {
         	dY=4;
        }
        else if (keyCode == Canvas.KEY_NUM1) {
    		if (laser) return;
    			laser = true;
    			playLaser=true;
    			pXl = this.pX;
    			pYl = this.pY;
    			this.repaint();
            	this.serviceRepaints();
    		
        }
        else if (keyCode == Canvas.KEY_NUM2) {
        	if (rocket) return;
        	// Rockets, bombs, spheres and smart bombs each allow one in flight at a time and spend
        	// one from their stock.
        	if (maxRockets<1) return;
	        playLaunch=true;
	        maxRockets--;
	        pXr=this.pX;
	        pYr=this.pY;
	        rocket = true;
        	this.repaint();
        	this.serviceRepaints();
	        return;
        }
        else if (keyCode == Canvas.KEY_NUM3) {
    		if (bomb) return;
        	if (maxBombs<1) return;
	        // All three bombs leave from the ship; drawWeapons then spreads them into straight,
	        // left and right paths.
	        pXb3=pXb2=pXb1=this.pX;
	        pYb3=pYb2=pYb1=this.pY;
	        playLaunch=true;
	        maxBombs--;
	        bomb = true;
	        return;
        }
        else if (keyCode == Canvas.KEY_NUM4) {
        	if (sphere || maxSpheres<1) return;
    	    sphere=true;
    	    rad=0;
    	    rc=0;
    	    maxSpheres--;
	        return;
        }
        else if (keyCode == Canvas.KEY_NUM5) {
        	// Jumps the ship 60 pixels down when above y=140 and up otherwise; paint clamps the
        	// result to the allowed band.
        	if (this.pY<140) this.pY+=60; else this.pY-=60;
        	return;
        }
        else if (keyCode == Canvas.KEY_NUM6) {
        	if (smartBomb || maxSmartBombs<1) return ;
        	// Starting distance for the smart bomb's target search; an alien becomes its target
        	// only when its squared distance exceeds this, so beyond about 224 pixels.
        	sbDistance=50000;
        	pXsb=this.pX;
        	pYsb=this.pY;
        	maxSmartBombs--;
        	smartBomb=true;
        	return;
        }
        else if (keyCode == Canvas.KEY_STAR) {
        	shipLongReaction = !shipLongReaction;
        	return;
        }
        else if (keyCode == Canvas.KEY_POUND) {
        	eg++;
        	// Counts presses: every third sets power to 50, and every fifth moves the scroll to 10
        	// units before its end.
        	if (eg%3==0) lives=50;
        	if (eg%5==0) y=ymax-10;
        }
    }
	
	/**
	 * Frame loop: requests at most one queued sound per frame, with laser before launch before
	 * blast, then repaints, waits for the paint to finish and sleeps delay milliseconds.
	 */
	public void run() {
		while (goOn ) {
			if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
				System.gc();
			}
			if (sound) {
				if (playLaser) {playLaser=false;sounds.playsecondSound();}
				else if (playLaunch) {playLaunch=false;sounds.playfourthSound();}
				else if (playBlast) {playBlast=false;sounds.playthirdSound();}
			}
			this.repaint();
        	this.serviceRepaints();

			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		} 
		
	}
	
	void startAnimation() {
		System.out.println("in startAnimation");
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}
		goOn = true;
		goWait = false;
		afterPause = false;
		// A stopped loop clears t, so a start after stopAnimation creates a new thread;
		// resumeAnimation only resets flags and starts no thread.
		if (t == null) {
				t = new Thread(this);
				t.start();
		} else {
			resumeAnimation();
		}
	}

	void pauseAnimation() {
		stopAnimation();
	}

	void restoreAfterInterruption() {
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}
		pause = true;
	}

	void resumeAnimation() {
		System.out.println("in resumeAnimation()");
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}

		goOn = true;
		goWait = false;
		afterPause = false;
		if (pause == true) {
			pause = false;
		}

	}

	void stopAnimation() {
		System.out.println("in stopAnimation()");
		// Clearing goOn ends the loop at its next check, and dropping t lets startAnimation create
		// a fresh thread.
		goOn = false;
		afterPause = true;
		t = null;
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
			System.gc();
		}
	}

	//just check and maybe update best result 
	private boolean isHighestScore()
	{
		System.out.println("in isHighestScore, score="+score);
		// Ties also count as a best result; the static high score changes even if the store write
		// fails.
		if (score >= OmegaMission.highScore) {
			OmegaMission.highScore = score;
			RecordStore rs = null;
			byte[] b = OmegaMission.calcScore(score);
			try {
			  // The store is opened without creating it, so it must already exist with record 1;
			  // three bytes from calcScore replace that record.
			  rs = RecordStore.openRecordStore("OmegaMScores", false);
			  rs.setRecord(1, b, 0, 3);
			} catch (RecordStoreException e) {
			  e.printStackTrace();
			} finally {
			     try {
			      // Closed in finally so the store is released whether or not setRecord threw.
			      if (rs != null) rs.closeRecordStore();
			    } catch (RecordStoreException e) { }
			  }
			return true;
		}
		return false;
    }
	
	
	/**
	 * When the canvas is hidden the loop stops and the menu is made current before the midlet is
	 * paused.
	 */
	protected void hideNotify() {
		stopAnimation();
		midlet.display.setCurrent(midlet.mainCanvas);
    	midlet.pauseApp();
	};
	
	protected void showNotify() {
		startAnimation();
	};

	//our aliens
	private static  Image[] iAlien = new Image[6];
	private static  Image[] lastImage = new Image[5];
	/**
	 * Handles the single alien shot first, then each alien slot in the level: collisions, motion,
	 * shooting and respawn.
	 */
	private void drawAliens(Graphics g)
	{
		if (aliensShoot){
			//collision detecting
			//ship
			if (pYas>pY-10 && pYas<pY+10 && pXas>pX-8 && pXas<pX+8)
			{
				lives--;
					
				g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				bship=true;	
				playBlast=true;
				pYas=screenHeight+10;
				// At zero power the game-over clock restarts and painting switches to the
				// game-over screen.
				if (lives<=0)
				{
					k1=0;
					bGameOver=true;
					return;
				}
			}
			else
				if (laser && pXas<pXl+8 && pXas > pXl-8 && pYas > pYl && pYas<pYl+50 )
				{
					laser=false;
					pYas=screenHeight+10;
					g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				}
				else if (rocket && pXas<pXr+12 && pXas > pXr-12 && pYas > pYr-15 && pYas<pYr+15 )
				{
					rocket=false;
					pYas=screenHeight+10;
					g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				}
				else if (bomb && pXas>pXb1-10 && pXas<pXb1+10 &&  pYas>pYb1-10 && pYas<pYb1+10 )
				{
					pYb1=-10;
					pYas=screenHeight+10;
					g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				}
				else if (bomb && pXas>pXb2-10 && pXas<pXb2+10 &&  pYas>pYb2-10 && pYas<pYb2+10 )
				{
					pYb2=-10;
					pYas=screenHeight+10;
					g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				}
				else if  (bomb && pXas>pXb3-10 && pXas<pXb3+10 &&  pYas>pYb3-10 && pYas<pYb3+10 )
				{
					pYb3=-10;
					pYas=screenHeight+10;
					g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				}
				else if  (sphere && rad*rad>(pX-pXas)*(pX-pXas)+(pY-pYas)*(pY-pYas))
				{
					
					pYas=screenHeight+10;
					g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				}
				else if  (smartBomb && pXas<pXsb+12 && pXas>pXsb-12 && pYas>pYsb-15 && pYas<pYsb+15)
				{
					smartBomb=false;
					pYas=screenHeight+10;
					g.drawImage(exp2, pXas, pYas, Graphics.VCENTER | Graphics.HCENTER);
				}
			else
				{
					// A live shot falls 7 pixels per frame and ends once it is 150 pixels below
					// the screen, so a shot moved to screenHeight+10 falls 20 more frames before
					// another may be fired.
					pYas+=7;
					if (level==1) g.setColor(0, 0, 80);//dark blue
					else g.setColor(0, 255, 0);//green
					g.drawLine(pXas, pYas, pXas, pYas-10);
					if (pYas>screenHeight+150) aliensShoot=false;
				}		
		}
		// Only the first aliensOnLevel slots run, from 3 at level 1 to 6 at level 4.
		for (int i=0;i<aliensOnLevel;i++)
		{
			hit=false;
			 //ship collision first
			 if (pXa[i]<pX+12 && pXa[i] > pX-12 && pYa[i]>pY-10 && pYa[i]<pY+10)
			 {
			 	lives--;
			 	g.drawImage(exp2, pXa[i], pYa[i], Graphics.VCENTER | Graphics.HCENTER);
			 	bal[i]=false;
			 	bship=true;	
				playBlast=true;
				sh=0;
				if (lives<=0)
				{
					k1=0;
					bGameOver=true;
					return;
				}
			}
			if (bal[i])
			{
				//laser
				if (laser && pXa[i]<pXl+10 && pXa[i] > pXl-10 && pYa[i] > pYl && pYa[i]<pYl+50 )
					{hit=true;laser = false;}
				else
					if (rocket && pXa[i]<pXr+12 && pXa[i] > pXr-12 && pYa[i] > pYr-15 && pYa[i]<pYr+15 )
						{hit=true;rocket = false;}
					else
    					{
						if (bomb && pXa[i]>pXb1-10 && pXa[i]<pXb1+10 &&  pYa[i]>pYb1-10 && pYa[i]<pYb1+10 )
        					{hit=true; pYb1=-30;}
						else
							if (bomb && pXa[i]>pXb2-10 && pXa[i]<pXb2+10 &&  pYa[i]>pYb2-10 && pYa[i]<pYb2+10 )
	        					{hit=true; pYb2=-30;}
							else
								if (bomb && pXa[i]>pXb3-10 && pXa[i]<pXb3+10 &&  pYa[i]>pYb3-10 && pYa[i]<pYb3+10 )
		        					{hit=true; pYb3=-30;}
								else
									if (sphere && rad*rad>(pX-pXa[i])*(pX-pXa[i])+(pY-pYa[i])*(pY-pYa[i]))
		        						hit=true;
									else
										if (smartBomb && pXa[i]<pXsb+12 && pXa[i]>pXsb-12 && pYa[i]>pYsb-15 && pYa[i]<pYsb+15)
										{hit=true;smartBomb=false;}
										else 
											{
												//smart bomb targets the farthest alien
												if (smartBomb && sbDistance<(pXa[i]-pXsb)*(pXa[i]-pXsb)+(pYsb-pYa[i])*(pYsb-pYa[i])) 
														{
														sbDistance=(pXa[i]-pXsb)*(pXa[i]-pXsb)+(pYsb-pYa[i])*(pYsb-pYa[i]);
														sbAlien=i;}
												
												//draw and move the alien
												 g.drawImage(iAlien[i], pXa[i], pYa[i], Graphics.VCENTER | Graphics.HCENTER);
												 aliens[i]++;
												 pYa[i]+=dYa[i];
												 pXa[i]+=dXa[i];
												 if (!aliensShoot)
												 {
													 // Only slots 1 to 4 fire, and only when at least 50
													 // pixels above the ship and within 8 pixels of its
													 // column.
													 if ( i!=0 && i!=5 && pYa[i]<pY-50 && pXa[i]<pX+8 && pXa[i]>pX-8)
													 {
														 {aliensShoot=true;
														 pXas=pXa[i];
														 pYas=pYa[i];}
													 }
												 
												 }
												 
												 
												switch(i)
												{
												case 1: 
													// Slots 1 and 5 bounce off the side edges by
													// flipping their horizontal speed.
													if (pXa[i]<0){pXa[i]=0;dXa[i]=-dXa[i];}//random bounce
													else
														if (pXa[i]>screenWidth){pXa[i]=screenWidth;dXa[i]=-dXa[i];}
													break;
												case 2: 
												case 3:  break;
												case 5: 
													if (pXa[i]<0){pXa[i]=0;dXa[i]=-dXa[i];}
													else
														if (pXa[i]>screenWidth){pXa[i]=screenWidth;dXa[i]=-dXa[i];}
													break;
												case 4: 
												case 0: 
													// Slots 0 and 4 steer toward the ship at 3 pixels
													// per frame once more than 10 pixels away; slots 2
													// and 3 keep a straight path.
													if (pXa[i]>pX+10) dXa[i]=-3;
													else 
														if (pXa[i]<pX-10) dXa[i]=3;
												}
												// Leaving below the screen or more than 10 pixels
												// past a side frees the slot for respawn.
												if (pYa[i]>screenHeight || pXa[i]>screenWidth+10 || pXa[i]<-10)
													bal[i]=false;	
											}
    					}
				if (hit)
				{
					g.drawImage(exp2, pXa[i], pYa[i], Graphics.VCENTER | Graphics.HCENTER);
					bal[i]=false;
					playBlast=true;
					switch(i)
					{
					// Slot 0 scores 20 points and every other slot 10.
					case 0: score+=20; break;
					case 1: score+=10; break;
					case 2: score+=10; break;
					case 3: score+=10; break;
					case 4: score+=10; break;
					case 5: score+=10;
					}
					// The +50 lifts the score out of the range it tests: at 2000, 2000%1000 is 0,
					// a life is given and the score becomes 2050, where 50 is no longer below 50.
					if (score % 1000 < 50 && score>1000  ) /* bonus life */
					{
						lives++;
						bNewLife = true;
						if (sound) sounds.playfirstSound();
						score+=50;
					}
				}
				
			} else {	// initializing of aliens depends on alien type
					// A freed slot is placed at its start on the next frame and marked alive;
					// speeds use integer division, so level/3 adds 0 on levels 1 and 2 and 1 on
					// levels 3 and 4.
					switch (i)
					{
						case 0: 
							pYa[i]=-10;
							pXa[i]=Math.abs(random.nextInt())%screenWidth;
							// Slot 0 aims at the ship's column when spawned: with the ship at 88
							// and the alien at 28, dX is (88-28)/60 = 1.
							dXa[i]=(pX-pXa[i])/60;
							dYa[i]=5 + level/3;
							break;
						case 1: 
							pYa[i]=-10;
							pXa[i]=Math.abs(random.nextInt())%screenWidth;
							dXa[i]=Math.abs(random.nextInt())%3+3;
							dYa[i]=3 + level/2;
							break;
						case 2: 
							// Slots 2 and 3 enter from the left and right side at a random height
							// in the upper screen and drift down 3 per frame.
							pXa[i]=-10;
							pYa[i]=Math.abs(random.nextInt())%(screenHeight-80);
							dXa[i]=2 + level/3;
							dYa[i]=3;
							break;
						case 3: 
							pXa[i]=186;
							pYa[i]=Math.abs(random.nextInt())%(screenHeight-80);
							dXa[i]=-2 - level/3;
							dYa[i]=3;
							break;
						case 4: 
							pYa[i]=-10;
							pXa[i]=Math.abs(random.nextInt())%screenWidth;
							dXa[i]=(pX-pXa[i])/40;
							dYa[i]=4 + level/3;
							break;
						case 5: 
							pYa[i]=-10;
							pXa[i]=Math.abs(random.nextInt())%screenWidth;
							dXa[i]=Math.abs(random.nextInt())%5+2;
							dYa[i]=5;
							break;
					}
					bal[i]=true;
				}
				
			
		}
		
	}

	//sprites
	private static Image ship, bomb1, bomb2, medal, rocket1, exp2, news, icon, sky, girl1, girl2, forest, forestWhite, forestBroun, sela, selaWhite;
	
	/**
	 * Moves each active weapon one step and draws it; collision checks that consume weapons happen
	 * in drawAliens and paint.
	 */
	private void drawWeapons(Graphics g)
	{

		//laser for ship
		if (laser) 
			{
				// The laser climbs 50 pixels per frame and ends once it is a full screen height
				// above the ship.
				pYl-=50;
				g.setColor(255 , 0 , 0);//red
				g.drawLine(pXl, pYl, pXl, pYl+10);
				if (pYl < pY - screenHeight) laser = false;
			}
		if (rocket) 
		{
			l++;
			g.drawImage(rocket1,pXr, pYr, Graphics.TOP | Graphics.HCENTER);
			pYr-=10;
			if (pYr< pY - screenHeight) {rocket=false;l=0;}
		}
		if (bomb) {
			g.drawImage(bomb1,pXb1, pYb1, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(bomb1,pXb2, pYb2, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(bomb1,pXb3, pYb3, Graphics.VCENTER | Graphics.HCENTER);
			// One bomb rises 6 per frame, the other two rise 4 while moving 4 left and right; the
			// salvo ends when all three are off screen.
			pYb1-=6;
			pYb2-=4;
			pYb3-=4;
			pXb2-=4;
			pXb3+=4;
			if (pYb1 <0 &&  (pYb2 < 0 || pXb2 <0) && (pYb3 <0 || pXb3>screenWidth)) bomb=false;
		}
		if (smartBomb) 
		{
			//smart bomb
			if (pXsb>pXa[sbAlien]) pXsb-=10;
			else pXsb+=10;
			if (pYsb>pYa[sbAlien]) pYsb-=10;
			else pYsb+=10;
			
			g.drawImage(bomb2,pXsb, pYsb, Graphics.TOP | Graphics.HCENTER);
		}
		if (sphere)
		{
			
			// The sphere grows 2 pixels per frame up to radius 50 at frame 25, shrinks back to 0
			// at frame 50 and ends on frame 51.
			rc++;
			if (rc<26) rad+=2;
			else rad-=2;
			if (rad%3==0)
				g.setColor(255, 0, 0);//red
			else g.setColor(255, 255, 0);//yellow
			g.drawRoundRect(pX-rad, pY-rad, 2*rad, 2*rad, 2*rad, 2*rad);
			if (rc>50) sphere=false;
			
		}
	}
	/**
	 * Draws the level summary over the background; it calls isHighestScore on each frame it is
	 * shown.
	 */
	private void levelAnimation(int i, Graphics g)
	{
		g.setFont(font);
		String s;
		g.drawImage(bgr[level-1], 0, by, Graphics.BOTTOM | Graphics.LEFT);
				
		s ="MISSION "+level+" COMPLETED!";
		
		if (level==1)
			g.setColor(0, 0, 0);//black
		else
			g.setColor(255, 255, 0);//yellow
		g.drawString("CONGRATULATIONS!",37,20, Graphics.LEFT | Graphics.TOP);
		g.drawString(s,26,40, Graphics.LEFT | Graphics.TOP);
		
		
		{
		if ( isHighestScore()) 
			g.drawString("Best result in level "+(level)+"!",26,100, Graphics.LEFT | Graphics.TOP);
		else 
			g.drawString("Well done!",60,100, Graphics.LEFT | Graphics.TOP);
	    g.drawString("Your score is "+score+"!",33,120, Graphics.LEFT | Graphics.TOP);
			
		}
		g.drawString("PRESS THE FIRE KEY",33,165, Graphics.LEFT | Graphics.TOP);
		g.drawString("TO CONTINUE.",53,185, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Keeps two decorative sprites scrolling down with the backdrop, each placed at a random x
	 * above the screen after it leaves at the bottom.
	 */
	private void drawLandscape(Graphics g)
	{
		
		if (fst)
		{
			if (!last)
				fy+=2;

			
			if (level==1)
				g.drawImage(forestWhite, fx, fy, Graphics.TOP | Graphics.HCENTER);
			else if (level==2)
				g.drawImage(forest, fx, fy, Graphics.TOP | Graphics.HCENTER);
			else if (level==3)
				g.drawImage(sela, fx, fy, Graphics.TOP | Graphics.HCENTER);
			else g.drawImage(forestBroun, fx, fy, Graphics.TOP | Graphics.HCENTER);

			if (fy>screenHeight+50) fst=false;
		}
		else
		{	
			// The range is -30 to screenWidth+29, so the sprite may sit partly off either side.
			fx=Math.abs(random.nextInt())%(screenWidth+60)-30;
			fy=-50;
			
		fst=true;
		}
		if (sel)
		{
			if (!last)
				sy+=2;
			if (level==1)
				g.drawImage(selaWhite, sx, sy, Graphics.TOP | Graphics.HCENTER);
			else if (level==2)
				g.drawImage(selaWhite, sx, sy, Graphics.TOP | Graphics.HCENTER);
			else if (level==3)
				g.drawImage(sela, sx, sy, Graphics.TOP | Graphics.HCENTER);
			else g.drawImage(sela, sx, sy, Graphics.TOP | Graphics.HCENTER);

			// Like the first sprite, it stops moving while last is set, so both freeze during the
			// target fight.
			if (sy>screenHeight+15) sel=false;
		}
		else
		{	
			sx=Math.abs(random.nextInt())%screenWidth;
			sy=-15;
			sel=true;
		}
	}
	
	
}
