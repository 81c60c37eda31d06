/*
 * Loads four WAV clips from JAR resources into Nokia Sound objects and plays them one at a time.
 * Each play method first calls stopAll, so starting a clip can cut off one that is sounding. A
 * clip whose resource is missing, unreadable or too large for memory is left null, and its play
 * method then does nothing. Construction advances OmegaMission's shared loading gauge by one after
 * each of the first three clips, so OmegaMission.gauge must exist first.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

class Sounds{
	
	private Sound firstSound;
	private byte [] soundBytes;
	private Sound secondSound;
	private Sound thirdSound;
	private Sound fourthSound;
	private InputStream tune;
	
	int num = 1;
	
	Sounds(){
		// Each clip is read with a single read call into a new fixed-size buffer, 10000 bytes for
		// the first three and 50000 for the fourth, so at most that many bytes reach the Sound.
		soundBytes = new byte[10000];
		try{
			tune = getClass().getResourceAsStream("/s1.wav");
			tune.read(soundBytes, 0, soundBytes.length);
			firstSound = new Sound(soundBytes, Sound.FORMAT_WAV);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
			firstSound = null;
		}
		catch(Exception e){
			e.printStackTrace();
			firstSound = null;
		}
		OmegaMission.gauge.setValue(OmegaMission.gauge.getValue() + 1);
		soundBytes = new byte[10000];
		try{
			tune = getClass().getResourceAsStream("/s2.wav");
			tune.read(soundBytes, 0, soundBytes.length);
			secondSound = new Sound(soundBytes, Sound.FORMAT_WAV);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
			secondSound = null;
		}
		catch(Exception e){
			e.printStackTrace();
			secondSound = null;
		}
		OmegaMission.gauge.setValue(OmegaMission.gauge.getValue() + 1);
		soundBytes = new byte[10000];
		try{
			tune = getClass().getResourceAsStream("/s3.wav");
			tune.read(soundBytes, 0, soundBytes.length);
			thirdSound = new Sound(soundBytes, Sound.FORMAT_WAV);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
			thirdSound = null;
		}
		catch(Exception e){
			e.printStackTrace();
			thirdSound = null;
		}
		OmegaMission.gauge.setValue(OmegaMission.gauge.getValue() + 1);
		soundBytes = new byte[50000];
		try{
			tune = getClass().getResourceAsStream("/s4.wav");
			tune.read(soundBytes, 0, soundBytes.length);
			fourthSound = new Sound(soundBytes, Sound.FORMAT_WAV);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
			fourthSound = null;
		}
		catch(Exception e){
			e.printStackTrace();
			fourthSound = null;
		}
	}
	void playfirstSound(){
		stopAll();
		// play(1) plays the clip once.
		if(firstSound != null) firstSound.play(1);
	}
	
    void playsecondSound(){
        stopAll();
		if(secondSound != null) secondSound.play(1);
	}

	void playthirdSound(){
		stopAll();
		if(thirdSound != null) thirdSound.play(1);
	}
	void playfourthSound(){
		stopAll();
		if(fourthSound != null) fourthSound.play(1);
	}
	void stopAll(){
		// The else-if chain stops at most one clip per call, checking them in order from first to
		// fourth.
		if(firstSound != null && firstSound.getState() == Sound.SOUND_PLAYING){
			firstSound.stop();	
		}
		else if(secondSound != null && secondSound.getState() == Sound.SOUND_PLAYING)
			secondSound.stop();
		else if(thirdSound != null && thirdSound.getState() == Sound.SOUND_PLAYING)
			thirdSound.stop();
		else if(fourthSound != null && fourthSound.getState() == Sound.SOUND_PLAYING)
			fourthSound.stop();
	}
}
