/*
 * Runs widget access on the display thread through call, which blocks the test thread and hands
 * back the result or rethrows a failure as an AssertionError. The other helpers (find, button,
 * after, click) touch widgets directly, so tests must call them from inside call. awaitShell polls
 * through call itself until a visible shell with the wanted title appears.
 */
package supportfeedback.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench's widgets from a test thread, as a person would.
 */
final class Ui {

    /**
     * Returns null when the task returns null.
     */
    static <T> T call(Callable<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                result.set(task.call());
            } catch (Exception | AssertionError e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            // Wrapped so that checked exceptions thrown by the task also fail the test, with the
            // original as cause.
            throw new AssertionError(failure.get());
        }
        return result.get();
    }

    /** Every control of that type under the root, in tree order. */
    static <T extends Control> List<T> find(Composite root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first: a matching control is added before anything found beneath it.
        for (Control child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // A Composite that also matches the type is both returned and searched.
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }

    /**
     * Needs an exact match on the whole text, including any mnemonic '&'. The first match in tree
     * order wins.
     */
    static Button button(Composite root, String text) {
        return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** The control of that type that follows the label with that text. */
    static <T extends Control> T after(Composite root, String label, Class<T> type) {
        Label found = find(root, Label.class).stream().filter(l -> label.equals(l.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no label " + label));
        // Takes the next sibling under the same parent. If the label is the last child, this
        // throws an index error; if the sibling is of another type, the cast throws.
        List<Control> siblings = List.of(found.getParent().getChildren());
        return type.cast(siblings.get(siblings.indexOf(found) + 1));
    }

    /** Selects a button the way a click does: a radio's group is cleared first. */
    static void click(Button button) {
        // Clears every radio under the same parent, the set SWT treats as one radio group.
        if ((button.getStyle() & SWT.RADIO) != 0) {
            find(button.getParent(), Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0)
                    .forEach(b -> b.setSelection(false));
        }
        if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
            // A radio always ends up selected, while a check box flips; for example, a checked box
            // becomes unchecked. Push buttons keep their state.
            button.setSelection(!button.getSelection() || (button.getStyle() & SWT.RADIO) != 0);
        }
        // With a null event, SWT builds an empty one, so listeners see no extra detail.
        button.notifyListeners(SWT.Selection, null);
    }

    /** The open shell with that title, once it shows; fails after 30 seconds. */
    static Shell awaitShell(String title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Optional<Shell> shell = Optional.ofNullable(call(() -> {
                for (Shell s : Display.getDefault().getShells()) {
                    // Only visible shells count, and the title must match exactly.
                    if (s.isVisible() && title.equals(s.getText())) {
                        return s;
                    }
                }
                return null;
            }));
            if (shell.isPresent()) {
                return shell.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    private Ui() {
    }
}
