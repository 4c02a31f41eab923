package p;

public class Sample extends Base {
  public int Compute() {
    return 010;
  }

  public void run() {
    int x = 7;
  }

  protected void act() {
  }
}

class Base {
  void act() {
  }
}
