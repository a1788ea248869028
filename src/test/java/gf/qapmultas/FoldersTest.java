package gf.qapmultas;

public class FoldersTest extends AppTestBase {
}
