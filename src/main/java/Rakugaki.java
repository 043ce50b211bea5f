/*
 * A single-window JavaFX drawing program lets the user stamp pictures onto a 600×400 canvas, draw
 * freehand with colored pens, lay background and frame images over it, clear it, and save it as a
 * PNG. The start method builds every control and ties it to one of seven inner handler classes.
 * The handlers share the outer fields: the selected stamp image, pen color and last mouse
 * position. The canvas mouse handler always does both kinds of drawing, so the Tool menu switches
 * mode by making the other tool draw nothing visible: a transparent pen color in stamp mode, and
 * the clear.png image as the stamp in pen mode.
 */
import java.io.File;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class Rakugaki extends Application {
	private RadioMenuItem mi1,mi2;
	private Canvas cv;
	/**
	 * Last mouse position on the canvas, written by the mouse handler just before it calls
	 * drawCanvas1 or drawCanvas5, which read it back.
	 */
	private double mx,my;
	private TextField tf;
	/**
	 * Current background, stamp and frame images; img_bg and img_fm stay null until their radio
	 * buttons are first chosen, and the drawing methods that read them are only called right after
	 * they are set.
	 */
	private Image img_bg,img_st,img_fm;
	/**
	 * Pen color used by drawCanvas5; Color.TRANSPARENT means a drag paints nothing visible.
	 */
	private Color clr;
	/**
	 * Kept as fields so the Tool menu handler can enable one group and disable the other.
	 */
	private Button[] bt_pn,bt_st;
	public void start(Stage stage) throws Exception {
		MenuBar mb = new MenuBar();
		mb.setBackground(new Background(new BackgroundFill(Color.LIGHTYELLOW,null,null)));
		Menu m1 = new Menu("ツール");
		mi1 = new RadioMenuItem("スタンプ");
		// Stamp mode is the starting state, matching the transparent color, the enabled stamp
		// buttons and the disabled pen buttons set below.
		mi1.setSelected(true); mi1.setId("mi1");
		mi2 = new RadioMenuItem("ペン");
		mi2.setSelected(false); mi2.setId("mi2");
		mi1.setGraphic(new ImageView("stamp.png"));
		mi2.setGraphic(new ImageView("marker.png"));
		ToggleGroup tg1 = new ToggleGroup();
		mi1.setToggleGroup(tg1); mi2.setToggleGroup(tg1);
		mb.getMenus().add(m1);
		ObservableList<MenuItem> oml1 = m1.getItems();
		oml1.add(mi1); oml1.add(mi2);
		MyEventHandler meh = new MyEventHandler();
		// One handler on the menu receives the action events of both items; it tells them apart by
		// the ids set above.
		m1.addEventHandler(ActionEvent.ANY, meh);

		clr = Color.TRANSPARENT;
		cv = new Canvas(600,400);
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.setFill(Color.WHITE);
		// Paints an opaque white ground, so a saved snapshot is white where nothing was drawn.
		gc.fillRect(0,0,cv.getWidth(),cv.getHeight());
		MyEventHandler1 meha = new MyEventHandler1();
		cv.addEventHandler(MouseEvent.ANY, meha);

		Font f1 = new Font("HGMaruGothicMPRO",12);
		tf = new TextField(); tf.setId("tf");
		Label lb1 = new Label(".png");
		Button bt1 = new Button("保存"); bt1.setId("save");
		Button bt2 = new Button("クリア"); bt2.setId("clear");
		MyEventHandler2 meh2 = new MyEventHandler2();
		bt1.addEventHandler(ActionEvent.ANY,meh2);
		bt2.addEventHandler(ActionEvent.ANY, meh2);
		HBox hb1 = new HBox();
		ObservableList<Node> ol1 = hb1.getChildren();
		ol1.add(tf); ol1.add(lb1); ol1.add(bt1);
		hb1.setPadding(new Insets(5));
		hb1.setSpacing(5);

		// bt is reused as the element count of each control group below (5, 12, 3, 6, then 4).
		int bt = 5;
		RadioButton[] rb1 = new RadioButton[bt];
		rb1[0] = new RadioButton("お城"); rb1[1] = new RadioButton("ビーチ");
		rb1[2] = new RadioButton("学校"); rb1[3] = new RadioButton("裏路地");
		rb1[4] = new RadioButton("土手");
		ToggleGroup tg2 = new ToggleGroup();
		MyEventHandler3 meh3 = new MyEventHandler3();
		for(int i = 0; i<bt; ++i) {
			rb1[i].setTextFill(Color.GRAY);
			rb1[i].setFont(f1);
			rb1[i].setToggleGroup(tg2);
			// Ids run bg0 to bg4 and must match the string cases in MyEventHandler3.
			rb1[i].setId("bg" + i);
			rb1[i].addEventHandler(ActionEvent.ANY, meh3);
		}
		GridPane gp1 = new GridPane();
		gp1.add(rb1[0], 0, 0); gp1.add(rb1[1], 0, 1);
		gp1.add(rb1[2], 0, 2); gp1.add(rb1[3], 1, 0);
		gp1.add(rb1[4], 1, 1);
		gp1.setHgap(15);

		bt = 12;
		Image[] im = new Image[bt];
		im[0] = new Image("dog_min.png");
		im[1] = new Image("cat_min.png");
		im[2] = new Image("karasu_min.png");
		im[3] = new Image("ochoushimono_min.png");
		im[4] = new Image("schoolboy_min.png");
		im[5] = new Image("schoolgirl_min.png");
		im[6] = new Image("guruguru_man_min.png");
		im[7] = new Image("guruguru_woman_min.png");
		im[8] = new Image("tsuppari_min.png");
		im[9] = new Image("sukeban_min.png");
		im[10] = new Image("energy_ha_min.png");
		im[11] = new Image("kurau_min.png");
		bt_st = new Button[bt];
		MyEventHandler4 meh4 = new MyEventHandler4();
		for(int i = 0; i<bt; ++i) {
			bt_st[i] = new Button();
			// Buttons show the small _min images, while MyEventHandler4 loads the full-size file
			// of the same name.
			bt_st[i].setGraphic(new ImageView(im[i]));
			bt_st[i].setId("st" + i);
			bt_st[i].setDisable(false);
			bt_st[i].addEventHandler(ActionEvent.ANY, meh4);
		}
		GridPane gp2 = new GridPane();
		gp2.add(bt_st[0], 0, 0); gp2.add(bt_st[1], 1, 0);
		gp2.add(bt_st[2],2, 0); gp2.add(bt_st[3], 3, 0);
		gp2.add(bt_st[4], 0, 1); gp2.add(bt_st[5], 1, 1);
		gp2.add(bt_st[6], 2, 1); gp2.add(bt_st[7], 3, 1);
		gp2.add(bt_st[8], 0, 2); gp2.add(bt_st[9], 1, 2);
		gp2.add(bt_st[10], 2, 2); gp2.add(bt_st[11], 3, 2);
		gp2.setVgap(10);
		gp2.setHgap(5);
		// Until a stamp button is pressed, clicks stamp the clear.png image.
		img_st = new Image("clear.png");

		bt = 3;
		RadioButton[] rb2 = new RadioButton[bt];
		rb2[0] = new RadioButton("フィルム");
		rb2[1] = new RadioButton("マスキングテープ");
		rb2[2] = new RadioButton("動画風");
		ToggleGroup tg3 = new ToggleGroup();
		MyEventHandler5 meh5 = new MyEventHandler5();
		for(int i = 0; i<bt; ++i) {
			rb2[i].setTextFill(Color.GRAY);
			rb2[i].setFont(f1);
			rb2[i].setToggleGroup(tg3);
			rb2[i].setId("fm" + i);
			rb2[i].addEventHandler(ActionEvent.ANY, meh5);
		}
		VBox vb1 = new VBox();
		ObservableList<Node> ol2 = vb1.getChildren();
		ol2.addAll(rb2);

		bt = 6;
		im = new Image[bt];
		im[0] = new Image("pen_black.png");
		im[1] = new Image("pen_red.png");
		im[2] = new Image("pen_blue.png");
		im[3] = new Image("pen_green.png");
		im[4] = new Image("pen_yellow.png");
		im[5] = new Image("pen_purple.png");
		bt_pn = new Button[bt];
		MyEventHandler6 meh6 = new MyEventHandler6();
		for(int i = 0; i<bt; ++i) {
			bt_pn[i] = new Button();
			bt_pn[i].setGraphic(new ImageView(im[i]));
			bt_pn[i].setId("pn" + i);
			// Pen buttons start disabled because the program opens in stamp mode.
			bt_pn[i].setDisable(true);
			bt_pn[i].addEventHandler(ActionEvent.ANY, meh6);
		}
		GridPane gp3 = new GridPane();
		gp3.add(bt_pn[0], 0, 0); gp3.add(bt_pn[1], 1, 0);
		gp3.add(bt_pn[2], 2, 0); gp3.add(bt_pn[3], 0, 1);
		gp3.add(bt_pn[4], 1, 1); gp3.add(bt_pn[5], 2, 1);
		gp3.setVgap(10);
		gp3.setHgap(5);

		bt = 4;
		TitledPane[] tp1 = new TitledPane[bt];
		for(int i = 0; i<bt; ++i) {
			tp1[i] = new TitledPane();
			tp1[i].setTextFill(Color.BLUE);
			tp1[i].setFont(f1);
		}
		tp1[0].setText("背景"); tp1[1].setText("スタンプ");
		tp1[2].setText("フレーム"); tp1[3].setText("ペンの色");
		tp1[0].setContent(gp1); tp1[1].setContent(gp2);
		tp1[2].setContent(vb1); tp1[3].setContent(gp3);
		VBox vb2 = new VBox();
		ObservableList<Node> ol3 = vb2.getChildren();
		// Sidebar order is the file name row, the four titled sections, then the clear button at
		// the bottom.
		ol3.add(hb1); ol3.addAll(tp1); ol3.add(bt2);
		vb2.setPadding(new Insets(10));
		vb2.setSpacing(5);

		BorderPane bp1 = new BorderPane(); bp1.setCenter(cv);
		HBox hb2 = new HBox();
		ObservableList<Node> ol4 = hb2.getChildren();
		ol4.add(bp1); ol4.add(vb2);
		hb2.setPadding(new Insets(10));
		hb2.setSpacing(5);

		BorderPane bp2 = new BorderPane();
		bp2.setTop(mb); bp2.setCenter(hb2);
		bp2.setBackground(null);
		Scene sc = new Scene(bp2);
		stage.setScene(sc);
		stage.setResizable(false);
		sc.setFill(Color.TOMATO);
		stage.setTitle("らくがき");
		stage.show();
	}
	private void drawCanvas1() {
		GraphicsContext gc = cv.getGraphicsContext2D();
		// Offsets by half the image size so the stamp is centered on the click; an 80-pixel-wide
		// image clicked at x=100 is drawn from x=60.
		gc.drawImage(img_st,mx-img_st.getWidth()/2,my-img_st.getHeight()/2);
	}
	private void drawCanvas2() {
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.setFill(Color.WHITE);
		// Covers everything, including any background and frame, with white; nothing is kept to
		// redraw them.
		gc.fillRect(0,0,cv.getWidth(),cv.getHeight());
	}
	private void drawCanvas3() {
		GraphicsContext gc = cv.getGraphicsContext2D();
		// Drawn at natural size from the top-left corner on top of what is already there, so
		// earlier strokes and stamps are hidden where the image is opaque.
		gc.drawImage(img_bg,0,0);
	}
	private void drawCanvas4() {
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.drawImage(img_fm,0,0);
	}
	private void drawCanvas5() {
		GraphicsContext gc = cv.getGraphicsContext2D();
		// The mouse point is the oval's top-left corner, not its center: a drag at (100,50) fills
		// the 5×5 box from (100,50) to (105,55).
		gc.setFill(clr); gc.fillOval(mx,my,5,5);
	}
	private class MyEventHandler implements EventHandler<ActionEvent> {
		public void handle(ActionEvent ae) {
			RadioMenuItem rmi = (RadioMenuItem)ae.getTarget();
			String id = rmi.getId();
			// Stamp mode: a transparent color makes drags invisible, and only stamp buttons are
			// usable.
			if(id.equals("mi1")) {
				clr = Color.TRANSPARENT;
				for(int i = 0; i<bt_st.length; ++i) {
					bt_st[i].setDisable(false);
				}
				for(int i = 0; i<bt_pn.length; ++i) {
					bt_pn[i].setDisable(true);
				}
			}
			else if(id.equals("mi2")) {
				// Pen mode: stamping the clear.png image makes clicks draw nothing visible, and
				// only pen buttons are usable.
				img_st = new Image("clear.png");
				for(int i = 0; i<bt_st.length; ++i) {
					bt_st[i].setDisable(true);
				}
				for(int i = 0; i<bt_pn.length; ++i) {
					bt_pn[i].setDisable(false);
				}
			}
		}
	}
	private class MyEventHandler1 implements EventHandler<MouseEvent> {
		public void handle(MouseEvent me) {
			EventType<? extends MouseEvent> et = me.getEventType();
			// The two branches are separate ifs, but an event has just one type, so at most one
			// runs.
			if(et == MouseEvent.MOUSE_CLICKED) {
				mx = me.getX(); my = me.getY();
				drawCanvas1();
			}
			if(et == MouseEvent.MOUSE_DRAGGED) {
				mx = me.getX(); my = me.getY();
				// Each drag event paints one dot, so fast movement leaves gaps between dots.
				drawCanvas5();
			}
		}
	}
	private class MyEventHandler2 implements EventHandler<ActionEvent> {
		public void handle(ActionEvent ae) {
			Button btn = (Button)ae.getTarget();
			String id = btn.getId();
			if(id.equals("clear")) {
				drawCanvas2();
			}
			if(id.equals("save")) {
				// Sized to the canvas so the snapshot covers the full 600×400 drawing.
				WritableImage img = new WritableImage((int)cv.getWidth(),(int)cv.getHeight());
				cv.snapshot(null, img);
				// Relative to the working directory; an empty text field gives the file name
				// ".png".
				File fl = new File(tf.getText() + ".png");
				try {
					ImageIO.write(SwingFXUtils.fromFXImage(img,null),"png",fl);
				}
				catch(Exception e) {
					// Any failure to convert or write is reported in a non-blocking error dialog
					// that shows the path.
					new Alert(Alert.AlertType.ERROR, fl.getPath() + " に保存できませんでした").show();
				}
			}
		}
	}
	private class MyEventHandler3 implements EventHandler<ActionEvent> {
		public void handle(ActionEvent ae) {
			RadioButton rb = (RadioButton)ae.getTarget();
			String id = rb.getId();
			// Each choice loads its image from scratch and paints it at once; choosing another
			// background paints over the last one rather than replacing it.
			if(id.equals("bg0")) {
				img_bg = new Image("oshiro.jpg");
				drawCanvas3();
			}
			else if(id.equals("bg1")) {
				img_bg = new Image("nangoku.jpg");
				drawCanvas3();
			}
			else if(id.equals("bg2")) {
				img_bg = new Image("school.jpg");
				drawCanvas3();
			}
			else if(id.equals("bg3")) {
				img_bg = new Image("uraroji.jpg");
				drawCanvas3();
			}
			else if(id.equals("bg4")) {
				img_bg = new Image("dote.jpg");
				drawCanvas3();
			}
		}
	}
	private class MyEventHandler4 implements EventHandler<ActionEvent> {
		public void handle(ActionEvent ae) {
			Button btn = (Button)ae.getTarget();
			String id = btn.getId();
			// Only changes which image the next click stamps; nothing is drawn here.
			if(id.equals("st0")) {
				img_st = new Image("dog.png");
			}
			else if(id.equals("st1")) {
				img_st = new Image("cat.png");
			}
			else if(id.equals("st2")) {
				img_st = new Image("karasu.png");
			}
			else if(id.equals("st3")) {
				img_st = new Image("ochoushimono.png");
			}
			else if(id.equals("st4")) {
				img_st = new Image("schoolboy.png");
			}
			else if(id.equals("st5")) {
				img_st = new Image("schoolgirl.png");
			}
			else if(id.equals("st6")) {
				img_st = new Image("guruguru_man.png");
			}
			else if(id.equals("st7")) {
				img_st = new Image("guruguru_woman.png");
			}
			else if(id.equals("st8")) {
				img_st = new Image("tsuppari.png");
			}
			else if(id.equals("st9")) {
				img_st = new Image("sukeban.png");
			}
			else if(id.equals("st10")) {
				img_st = new Image("energy_ha.png");
			}
			else if(id.equals("st11")) {
				img_st = new Image("kurau.png");
			}
		}
	}
	private class MyEventHandler5 implements EventHandler<ActionEvent> {
		public void handle(ActionEvent ae) {
			RadioButton rb = (RadioButton)ae.getTarget();
			String id = rb.getId();
			// Frames behave like backgrounds: loaded, then drawn at the origin over the current
			// canvas.
			if(id.equals("fm0")) {
				img_fm = new Image("film.png");
				drawCanvas4();
			}
			else if(id.equals("fm1")) {
				img_fm = new Image("tape.png");
				drawCanvas4();
			}
			else if(id.equals("fm2")) {
				img_fm = new Image("video.png");
				drawCanvas4();
			}
		}
	}
	private class MyEventHandler6 implements EventHandler<ActionEvent> {
		public void handle(ActionEvent ae) {
			Button btn = (Button)ae.getTarget();
			String id = btn.getId();
			// Sets the color for later drags; these buttons are only enabled in pen mode.
			if(id.equals("pn0")) {
				clr = Color.BLACK;
			}
			else if(id.equals("pn1")) {
				clr = Color.RED;
			}
			else if(id.equals("pn2")) {
				clr = Color.BLUE;
			}
			else if(id.equals("pn3")) {
				clr = Color.GREEN;
			}
			else if(id.equals("pn4")) {
				clr = Color.YELLOW;
			}
			else if(id.equals("pn5")) {
				clr = Color.PURPLE;
			}
		}
	}
	public static void main(String[] args) {
		// Starts the JavaFX runtime, which creates a Rakugaki instance and calls start on the
		// application thread.
		Application.launch(args);
	}
}
