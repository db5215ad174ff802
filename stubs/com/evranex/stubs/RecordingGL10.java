/*
 * Keeps per-method call counts in a sorted map, together with a running texture-name counter and
 * the last bound texture name, all guarded by the instance lock so a test thread can read them
 * while a render thread calls in.
 */
package com.evranex.stubs;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the device's OpenGL ES 1.x driver (GL10), which Robolectric does not have. It
 * draws nothing: it counts the calls per method name, remembers the last bound texture and hands
 * out texture names from glGenTextures (1, 2, 3, ...). GL_MAX_TEXTURE_SIZE reads as 2048; every
 * other query reads 0 and every other call does nothing.
 */
public final class RecordingGL10 implements GL10 {
    static final int MAX_TEXTURE_SIZE = 2048;

    private final Map<String, Integer> calls = new TreeMap<String, Integer>();
    private int nextTexture = 1;
    private int boundTexture = 0;

    /** Calls so far, by method name. */
    public synchronized Map<String, Integer> getCalls() {
        return new TreeMap<String, Integer>(calls);
    }

    /** Calls so far of one method, e.g. "glDrawArrays". */
    public synchronized int count(String method) {
        Integer n = calls.get(method);
        return n == null ? 0 : n;
    }

    /** The texture name of the last glBindTexture call, 0 before any. */
    public synchronized int getBoundTexture() {
        return boundTexture;
    }

    /** How many texture names glGenTextures has handed out. */
    public synchronized int getTextureCount() {
        return nextTexture - 1;
    }

    private synchronized void record(String method) {
        Integer n = calls.get(method);
        calls.put(method, n == null ? 1 : n + 1);
    }

    @Override public void glActiveTexture(int p0) { record("glActiveTexture"); }
    @Override public void glAlphaFunc(int p0, float p1) { record("glAlphaFunc"); }
    @Override public void glAlphaFuncx(int p0, int p1) { record("glAlphaFuncx"); }

    @Override
    public synchronized void glBindTexture(int target, int texture) {
        record("glBindTexture");
        boundTexture = texture;
    }

    @Override public void glBlendFunc(int p0, int p1) { record("glBlendFunc"); }
    @Override public void glClear(int p0) { record("glClear"); }
    @Override public void glClearColor(float p0, float p1, float p2, float p3) { record("glClearColor"); }
    @Override public void glClearColorx(int p0, int p1, int p2, int p3) { record("glClearColorx"); }
    @Override public void glClearDepthf(float p0) { record("glClearDepthf"); }
    @Override public void glClearDepthx(int p0) { record("glClearDepthx"); }
    @Override public void glClearStencil(int p0) { record("glClearStencil"); }
    @Override public void glClientActiveTexture(int p0) { record("glClientActiveTexture"); }
    @Override public void glColor4f(float p0, float p1, float p2, float p3) { record("glColor4f"); }
    @Override public void glColor4x(int p0, int p1, int p2, int p3) { record("glColor4x"); }
    @Override public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) { record("glColorMask"); }
    @Override public void glColorPointer(int p0, int p1, int p2, Buffer p3) { record("glColorPointer"); }
    @Override public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) { record("glCompressedTexImage2D"); }
    @Override public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { record("glCompressedTexSubImage2D"); }
    @Override public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { record("glCopyTexImage2D"); }
    @Override public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { record("glCopyTexSubImage2D"); }
    @Override public void glCullFace(int p0) { record("glCullFace"); }
    @Override public void glDeleteTextures(int p0, int[] p1, int p2) { record("glDeleteTextures"); }
    @Override public void glDeleteTextures(int p0, IntBuffer p1) { record("glDeleteTextures"); }
    @Override public void glDepthFunc(int p0) { record("glDepthFunc"); }
    @Override public void glDepthMask(boolean p0) { record("glDepthMask"); }
    @Override public void glDepthRangef(float p0, float p1) { record("glDepthRangef"); }
    @Override public void glDepthRangex(int p0, int p1) { record("glDepthRangex"); }
    @Override public void glDisable(int p0) { record("glDisable"); }
    @Override public void glDisableClientState(int p0) { record("glDisableClientState"); }
    @Override public void glDrawArrays(int p0, int p1, int p2) { record("glDrawArrays"); }
    @Override public void glDrawElements(int p0, int p1, int p2, Buffer p3) { record("glDrawElements"); }
    @Override public void glEnable(int p0) { record("glEnable"); }
    @Override public void glEnableClientState(int p0) { record("glEnableClientState"); }
    @Override public void glFinish() { record("glFinish"); }
    @Override public void glFlush() { record("glFlush"); }
    @Override public void glFogf(int p0, float p1) { record("glFogf"); }
    @Override public void glFogfv(int p0, float[] p1, int p2) { record("glFogfv"); }
    @Override public void glFogfv(int p0, FloatBuffer p1) { record("glFogfv"); }
    @Override public void glFogx(int p0, int p1) { record("glFogx"); }
    @Override public void glFogxv(int p0, int[] p1, int p2) { record("glFogxv"); }
    @Override public void glFogxv(int p0, IntBuffer p1) { record("glFogxv"); }
    @Override public void glFrontFace(int p0) { record("glFrontFace"); }
    @Override public void glFrustumf(float p0, float p1, float p2, float p3, float p4, float p5) { record("glFrustumf"); }
    @Override public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) { record("glFrustumx"); }

    @Override
    public synchronized void glGenTextures(int n, int[] textures, int offset) {
        record("glGenTextures");
        for (int i = 0; i < n; i++) {
            textures[offset + i] = nextTexture++;
        }
    }

    @Override
    public synchronized void glGenTextures(int n, IntBuffer textures) {
        record("glGenTextures");
        for (int i = 0; i < n; i++) {
            textures.put(textures.position() + i, nextTexture++);
        }
    }

    /**
     * Always GL_NO_ERROR, even after a call a real driver would reject, so error checks in the
     * code under test never fire.
     */
    @Override public int glGetError() { record("glGetError"); return 0; }

    @Override
    public void glGetIntegerv(int pname, int[] params, int offset) {
        record("glGetIntegerv");
        params[offset] = pname == GL_MAX_TEXTURE_SIZE ? MAX_TEXTURE_SIZE : 0;
    }

    @Override
    public void glGetIntegerv(int pname, IntBuffer params) {
        record("glGetIntegerv");
        params.put(params.position(), pname == GL_MAX_TEXTURE_SIZE ? MAX_TEXTURE_SIZE : 0);
    }

    /**
     * Gives the same string for GL_VENDOR, GL_RENDERER, GL_VERSION and GL_EXTENSIONS. A search of
     * the extension list therefore finds nothing, while a real driver answers each name
     * separately.
     */
    @Override public String glGetString(int p0) { record("glGetString"); return "RecordingGL10"; }
    @Override public void glHint(int p0, int p1) { record("glHint"); }
    @Override public void glLightModelf(int p0, float p1) { record("glLightModelf"); }
    @Override public void glLightModelfv(int p0, float[] p1, int p2) { record("glLightModelfv"); }
    @Override public void glLightModelfv(int p0, FloatBuffer p1) { record("glLightModelfv"); }
    @Override public void glLightModelx(int p0, int p1) { record("glLightModelx"); }
    @Override public void glLightModelxv(int p0, int[] p1, int p2) { record("glLightModelxv"); }
    @Override public void glLightModelxv(int p0, IntBuffer p1) { record("glLightModelxv"); }
    @Override public void glLightf(int p0, int p1, float p2) { record("glLightf"); }
    @Override public void glLightfv(int p0, int p1, float[] p2, int p3) { record("glLightfv"); }
    @Override public void glLightfv(int p0, int p1, FloatBuffer p2) { record("glLightfv"); }
    @Override public void glLightx(int p0, int p1, int p2) { record("glLightx"); }
    @Override public void glLightxv(int p0, int p1, int[] p2, int p3) { record("glLightxv"); }
    @Override public void glLightxv(int p0, int p1, IntBuffer p2) { record("glLightxv"); }
    @Override public void glLineWidth(float p0) { record("glLineWidth"); }
    @Override public void glLineWidthx(int p0) { record("glLineWidthx"); }
    @Override public void glLoadIdentity() { record("glLoadIdentity"); }
    @Override public void glLoadMatrixf(float[] p0, int p1) { record("glLoadMatrixf"); }
    @Override public void glLoadMatrixf(FloatBuffer p0) { record("glLoadMatrixf"); }
    @Override public void glLoadMatrixx(int[] p0, int p1) { record("glLoadMatrixx"); }
    @Override public void glLoadMatrixx(IntBuffer p0) { record("glLoadMatrixx"); }
    @Override public void glLogicOp(int p0) { record("glLogicOp"); }
    @Override public void glMaterialf(int p0, int p1, float p2) { record("glMaterialf"); }
    @Override public void glMaterialfv(int p0, int p1, float[] p2, int p3) { record("glMaterialfv"); }
    @Override public void glMaterialfv(int p0, int p1, FloatBuffer p2) { record("glMaterialfv"); }
    @Override public void glMaterialx(int p0, int p1, int p2) { record("glMaterialx"); }
    @Override public void glMaterialxv(int p0, int p1, int[] p2, int p3) { record("glMaterialxv"); }
    @Override public void glMaterialxv(int p0, int p1, IntBuffer p2) { record("glMaterialxv"); }
    @Override public void glMatrixMode(int p0) { record("glMatrixMode"); }
    @Override public void glMultMatrixf(float[] p0, int p1) { record("glMultMatrixf"); }
    @Override public void glMultMatrixf(FloatBuffer p0) { record("glMultMatrixf"); }
    @Override public void glMultMatrixx(int[] p0, int p1) { record("glMultMatrixx"); }
    @Override public void glMultMatrixx(IntBuffer p0) { record("glMultMatrixx"); }
    @Override public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) { record("glMultiTexCoord4f"); }
    @Override public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) { record("glMultiTexCoord4x"); }
    @Override public void glNormal3f(float p0, float p1, float p2) { record("glNormal3f"); }
    @Override public void glNormal3x(int p0, int p1, int p2) { record("glNormal3x"); }
    @Override public void glNormalPointer(int p0, int p1, Buffer p2) { record("glNormalPointer"); }
    @Override public void glOrthof(float p0, float p1, float p2, float p3, float p4, float p5) { record("glOrthof"); }
    @Override public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) { record("glOrthox"); }
    @Override public void glPixelStorei(int p0, int p1) { record("glPixelStorei"); }
    @Override public void glPointSize(float p0) { record("glPointSize"); }
    @Override public void glPointSizex(int p0) { record("glPointSizex"); }
    @Override public void glPolygonOffset(float p0, float p1) { record("glPolygonOffset"); }
    @Override public void glPolygonOffsetx(int p0, int p1) { record("glPolygonOffsetx"); }
    @Override public void glPopMatrix() { record("glPopMatrix"); }
    @Override public void glPushMatrix() { record("glPushMatrix"); }
    /**
     * Leaves the buffer untouched, whereas OpenGL ES fills it with pixels read from the
     * framebuffer.
     */
    @Override public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) { record("glReadPixels"); }
    @Override public void glRotatef(float p0, float p1, float p2, float p3) { record("glRotatef"); }
    @Override public void glRotatex(int p0, int p1, int p2, int p3) { record("glRotatex"); }
    @Override public void glSampleCoverage(float p0, boolean p1) { record("glSampleCoverage"); }
    @Override public void glSampleCoveragex(int p0, boolean p1) { record("glSampleCoveragex"); }
    @Override public void glScalef(float p0, float p1, float p2) { record("glScalef"); }
    @Override public void glScalex(int p0, int p1, int p2) { record("glScalex"); }
    @Override public void glScissor(int p0, int p1, int p2, int p3) { record("glScissor"); }
    @Override public void glShadeModel(int p0) { record("glShadeModel"); }
    @Override public void glStencilFunc(int p0, int p1, int p2) { record("glStencilFunc"); }
    @Override public void glStencilMask(int p0) { record("glStencilMask"); }
    @Override public void glStencilOp(int p0, int p1, int p2) { record("glStencilOp"); }
    @Override public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) { record("glTexCoordPointer"); }
    @Override public void glTexEnvf(int p0, int p1, float p2) { record("glTexEnvf"); }
    @Override public void glTexEnvfv(int p0, int p1, float[] p2, int p3) { record("glTexEnvfv"); }
    @Override public void glTexEnvfv(int p0, int p1, FloatBuffer p2) { record("glTexEnvfv"); }
    @Override public void glTexEnvx(int p0, int p1, int p2) { record("glTexEnvx"); }
    @Override public void glTexEnvxv(int p0, int p1, int[] p2, int p3) { record("glTexEnvxv"); }
    @Override public void glTexEnvxv(int p0, int p1, IntBuffer p2) { record("glTexEnvxv"); }
    @Override public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { record("glTexImage2D"); }
    @Override public void glTexParameterf(int p0, int p1, float p2) { record("glTexParameterf"); }
    @Override public void glTexParameterx(int p0, int p1, int p2) { record("glTexParameterx"); }
    @Override public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { record("glTexSubImage2D"); }
    @Override public void glTranslatef(float p0, float p1, float p2) { record("glTranslatef"); }
    @Override public void glTranslatex(int p0, int p1, int p2) { record("glTranslatex"); }
    @Override public void glVertexPointer(int p0, int p1, int p2, Buffer p3) { record("glVertexPointer"); }
    @Override public void glViewport(int p0, int p1, int p2, int p3) { record("glViewport"); }
}
