// One entry of the title menu.
public final class MenuItem {
    public String label;

    public MenuItem(String label) {
        this.label = label;
    }
}
