// Vertex shader of both programs: a full-screen quad.
attribute vec4 vPosition;
varying vec2 vUv;

void main() {
    vUv = vPosition.xy * 0.5 + 0.5;
    gl_Position = vPosition;
}
