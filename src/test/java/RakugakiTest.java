/*
 * JUnit tests that build the Rakugaki window on the JavaFX application thread and drive it through
 * its buttons, menu items and synthetic mouse events. They then take canvas snapshots and compare
 * pixels with white, red or colours read from images loaded by name. The toolkit starts once for
 * the whole class, and each test opens a fresh stage and closes it afterwards. Work that touches
 * the stage runs through fx, which queues it on the FX thread, waits for it and rethrows whatever
 * it threw.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of ../shared/jobs.md, driving the window that Rakugaki.start builds on the FX
 * thread and reading the canvas's pixels.
 */
class RakugakiTest {
	private static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000;
	private Stage stage;
	private Canvas cv;

	@BeforeAll
	static void toolkit() {
		// Platform.startup may run only once per JVM, so it lives in a static @BeforeAll.
		Platform.startup(() -> {});
		// Without this, closing the last stage after one test would shut the toolkit down and the
		// next test could not open a window.
		Platform.setImplicitExit(false);
	}
	@BeforeEach
	void open() throws Throwable {
		fx(() -> {
			stage = new Stage();
			try {
				new Rakugaki().start(stage);
			}
			catch(Exception e) {
				// Runnable cannot throw checked exceptions, so start's Exception is wrapped; fx
				// then rethrows this wrapper as the task's failure.
				throw new RuntimeException(e);
			}
			// A type selector returns the first Canvas in the scene graph.
			cv = (Canvas)node("Canvas");
		});
	}
	@AfterEach
	void close() throws Throwable {
		fx(() -> stage.close());
	}

	@Test
	void startOpensTheWindowInStampMode() throws Throwable {
		fx(() -> {
			assertEquals("らくがき", stage.getTitle());
			assertEquals("ツール", menuBar().getMenus().get(0).getText());
			assertNotNull(node("#tf")); assertNotNull(node("#save")); assertNotNull(node("#clear"));
			assertEquals(600, cv.getWidth()); assertEquals(400, cv.getHeight());
			assertEquals(WHITE, px(0,0)); assertEquals(WHITE, px(599,399));
			assertStampMode(true);
		});
	}
	@Test
	void switchingToolTogglesButtonsAndResetsStampAndInk() throws Throwable {
		fx(() -> {
			fire("#st0");
			tool(1).fire();
			assertStampMode(false);
			click(300,200);
			assertEquals(WHITE, px(300,200));
			fire("#pn1");
			tool(0).fire();
			assertStampMode(true);
			drag(100,100);
			// Switching back to stamps clears the chosen stamp, so a drag at 100,100 leaves
			// 102,102 white.
			assertEquals(WHITE, px(102,102));
		});
	}
	@Test
	void backgroundIsPaintedFromTheOrigin() throws Throwable {
		fx(() -> {
			fire("#bg1");
			assertEquals(color("nangoku.jpg",0,0), px(0,0));
			assertEquals(color("nangoku.jpg",599,399), px(599,399));
		});
	}
	@Test
	void stampIsCentredOnTheClickAndNothingBeforeOneIsChosen() throws Throwable {
		fx(() -> {
			click(300,200);
			assertEquals(WHITE, px(300,200));
			fire("#st1");
			click(300,200);
			int cat = color("cat.png",0,0);
			// The stamp spans 100 by 80 pixels centred on the click: 300-50=250 to 349 across and
			// 200-40=160 to 239 down, and the next two lines probe the pixel just beyond each
			// edge.
			assertEquals(cat, px(250,160)); assertEquals(cat, px(349,239));
			assertEquals(WHITE, px(249,200)); assertEquals(WHITE, px(350,200));
			assertEquals(WHITE, px(300,159)); assertEquals(WHITE, px(300,240));
		});
	}
	@Test
	void frameIsPaintedOverTheDrawing() throws Throwable {
		fx(() -> {
			fire("#bg2");
			fire("#fm0");
			assertEquals(color("film.png",0,0), px(0,0));
			assertEquals(color("school.jpg",300,200), px(300,200));
		});
	}
	@Test
	void penDragLaysDotsOfThePickedColourAndNothingBeforeOneIsPicked() throws Throwable {
		fx(() -> {
			tool(1).fire();
			drag(100,100);
			assertEquals(WHITE, px(102,102));
			fire("#pn1");
			drag(100,100);
			assertEquals(RED, px(102,102));
			// The red dot at 100,100 reaches 102,102 but not 106,102.
			assertEquals(WHITE, px(106,102));
		});
	}
	@Test
	void clearPaintsTheCanvasWhiteAgain() throws Throwable {
		fx(() -> {
			fire("#bg3");
			fire("#fm2");
			fire("#clear");
			assertEquals(WHITE, px(0,0)); assertEquals(WHITE, px(300,200));
		});
	}
	@Test
	void saveWritesTheCanvasAsTheTypedName(@TempDir Path dir) throws Throwable {
		fx(() -> {
			fire("#bg4");
			((TextField)node("#tf")).setText(dir + "/pic");
			fire("#save");
		});
		// fx has returned, so the save on the FX thread has finished before the file is read.
		BufferedImage bi = ImageIO.read(dir.resolve("pic.png").toFile());
		assertEquals(600, bi.getWidth()); assertEquals(400, bi.getHeight());
		assertEquals(color("dote.jpg",300,200), bi.getRGB(300,200));
		fx(() -> {
			((TextField)node("#tf")).setText(dir + "/none/pic");
			fire("#save");
			// The dialog is the only other window; orElseThrow fails the test if none opened.
			Window w = Window.getWindows().stream().filter(x -> x != stage).findFirst().orElseThrow();
			assertTrue(((DialogPane)w.getScene().getRoot()).getContentText().contains("none"));
			w.hide();
		});
	}

	private void assertStampMode(boolean on) {
		// In stamp mode the twelve stamp buttons are enabled and the six pen buttons disabled, and
		// the reverse in pen mode.
		for(int i = 0; i<12; ++i) {
			assertEquals(!on, node("#st" + i).isDisabled());
		}
		for(int i = 0; i<6; ++i) {
			assertEquals(on, node("#pn" + i).isDisabled());
		}
	}
	private Node node(String sel) {
		return stage.getScene().getRoot().lookup(sel);
	}
	private MenuBar menuBar() {
		return (MenuBar)((BorderPane)stage.getScene().getRoot()).getTop();
	}
	private MenuItem tool(int i) {
		return menuBar().getMenus().get(0).getItems().get(i);
	}
	private void fire(String sel) {
		((ButtonBase)node(sel)).fire();
	}
	private void click(double x, double y) {
		mouse(MouseEvent.MOUSE_CLICKED, x, y);
	}
	private void drag(double x, double y) {
		mouse(MouseEvent.MOUSE_DRAGGED, x, y);
	}
	private void mouse(EventType<MouseEvent> et, double x, double y) {
		// The MouseEvent constructor takes scene coordinates; dispatch to the canvas converts them
		// back to local ones.
		Point2D p = cv.localToScene(x, y);
		Event.fireEvent(cv, new MouseEvent(et, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null));
	}
	private int px(int x, int y) {
		// Each call takes a fresh snapshot, so pixels reflect drawing done earlier in the same FX
		// task.
		return cv.snapshot(null, null).getPixelReader().getArgb(x, y);
	}
	private static int color(String name, int x, int y) {
		return new Image(name).getPixelReader().getArgb(x, y);
	}
	private static void fx(Runnable r) throws Throwable {
		FutureTask<Void> t = new FutureTask<>(r, null);
		Platform.runLater(t);
		try {
			// A task still running after ten seconds throws TimeoutException and fails the test.
			t.get(10, TimeUnit.SECONDS);
		}
		catch(ExecutionException e) {
			// Unwrapping lets an AssertionError from the FX thread be reported as the test's own
			// failure.
			throw e.getCause();
		}
	}
}
