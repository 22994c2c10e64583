package unnamed;

public interface GameConstants {
}
